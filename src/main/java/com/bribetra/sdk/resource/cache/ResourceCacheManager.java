package com.bribetra.sdk.resource.cache;

import com.bribetra.sdk.model.config.CacheLimits;
import com.bribetra.sdk.model.resource.CacheResource;
import com.bribetra.sdk.notification.ConfigManager;
import com.bribetra.sdk.util.AppContext;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.FileUtils;
import com.bribetra.sdk.util.Logger;
import com.bribetra.sdk.util.MainThreadPoster;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Disk Cache des CacheResource
 * <p>
 * Toutes les ressources en cache sont répertoriées dans les entries. Au premier getInstance(), on
 * rebuild les entries en parcourant les fichiers contenus et leurs dates de modification. Une
 * ressource touchée viendra actualiser son temps d'accès.
 * <p>
 * Au moment où une ressource est téléchargée, on vient ajouter le fichier dans la liste des
 * entries et si la somme est supérieure au maxSize, on supprime les entrées les plus anciennes
 */
public class ResourceCacheManager {

    /**
     * Every cache file name starts with this. The rebuild ignores other files in the cache
     * directory, and TouchTask matches entry names with it.
     */
    static final String CACHED_FILE_PREFIX = "AIC_RC_";

    /**
     * Guarded by synchronizing on the list itself. Names are file names within cacheDir.
     */
    List<CacheEntry> entries = new ArrayList<CacheEntry>();
    /**
     * Resources that have a PostCacheTask queued, guarded by this set's own monitor. This prevents
     * the same resource from being validated twice while the first run is still pending.
     */
    private Set<CacheResource> pendingResources = new HashSet<CacheResource>();

    /**
     * A single thread, so the rebuild submitted in getInstance runs before any later touch, purge
     * or post-cache task.
     */
    ExecutorService executor = null;

    /**
     * In bytes, compared against the sum of the recorded entry sizes.
     */
    long maxSize;

    /**
     * Tâche de purge des entrées les plus anciennes jusqu'à revenir sous le maxSize
     * <p>
     * Package-Private
     */
    final class CleanCacheTask implements Runnable {

        @Override
        public final void run() {

            try {

                synchronized (entries) {

                    // On trie par entrées les plus anciennes
                    Collections.sort(entries, new EntryAgeComparator(ResourceCacheManager.this));

                    // On supprime les entrées les plus anciennes jusqu'à revenir sous le maxSize
                    long size = totalSize();

                    // Example: with 130 MB recorded, maxSize at 100 MB, and oldest entries of 20
                    // and 25 MB, both go and 85 MB remains. The loop also stops once no entries
                    // are left.
                    while (size > maxSize
                            && entries.size() > 0) {

                        CacheEntry entry = entries.remove(0);

                        FileUtils.resolve(cacheDir, entry.name).delete();

                        size -= entry.size;

                    }

                }

            } catch (Throwable t) {

                Logger.error("ResourceCacheManager#CleanCacheRunnable.run", t);
                ErrorReporter.report("ResourceCacheManager#CleanCacheRunnable.run", t);

            }

        }

    }

    /**
     * Tâche de vérification du fichier de la ressource et de notification des listeners
     * <p>
     * Package-Private
     */
    final class PostCacheTask implements Runnable {

        private CacheResource resource = null;

        public PostCacheTask(final CacheResource r) {

            super();

            this.resource = r;

        }

        /**
         * A released resource gets no notification. An invalid one is invalidated and downloaded
         * again, and is notified once downloaded.
         */
        @Override
        public final void run() {

            try {

                if (this.resource.released.get()) {

                    return;

                } else if (!this.resource.isValid()) {

                    // Le fichier existe mais il n'est pas valide
                    this.resource.invalidate();

                    ResourceCacheManager.this.get(this.resource);

                    return;

                }

                // On la notifie
                ResourceCacheManager.this.notifyCached(this.resource);

            } catch (Throwable t) {

                Logger.error("ResourceCacheManager#PostCacheTasksRunnable.run", t);
                ErrorReporter.report("ResourceCacheManager#PostCacheTasksRunnable.run", t);

            } finally {

                // Runs on every path, so a later request for the resource can schedule a new
                // check.
                try {

                    synchronized (ResourceCacheManager.this.pendingResources) {

                        ResourceCacheManager.this.pendingResources.remove(this.resource);

                    }

                } catch (Throwable ignored) {

                }

            }

        }

    }

    /**
     * name is the file name inside cacheDir, size is in bytes, and lastModified is in milliseconds
     * since the epoch, as java.io.File reports it.
     */
    static final class CacheEntry {

        public String name;
        public long size;
        public long lastModified;

    }

    private CacheResource.ResourceStateListener listener = new CacheListener(this);

    private final ConfigManager.ConfigListener diskListener = new ConfigListener(this);

    private ConfigManager config;

    private ResourceDownloadQueue queue;

    File cacheDir;

    private ResourceCacheManager(final ConfigManager config, final File cacheDir) {

        super();

        this.config = config;

        this.queue = new ResourceDownloadQueue(config);

        this.cacheDir = cacheDir;

        // La limite de taille est la dernière connue, ou 100mo
        CacheLimits limits = this.config.getConfig(true, true);

        // The fallback is 100 * 1024 * 1024 = 104857600 bytes.
        this.maxSize = limits != null ? limits.maxCacheSize : 100 * 1024 * 1024;

        this.executor = Executors.newSingleThreadExecutor();

        // On s'inscrit aux modifications de l'élement de config de limite de taille de disk
        synchronized (this.config.listeners) {

            this.config.listeners.add(this.diskListener);

        }

    }

    private static volatile ResourceCacheManager instance = null;

    private File cacheFileFor(CacheResource resource) {

        return FileUtils.resolve(this.cacheDir, CACHED_FILE_PREFIX + resource.getCacheKey());

    }

    /**
     * Does nothing when the resource has no caching listener. Otherwise the callback runs on the
     * main thread through MainThreadPoster.post.
     */
    final void notifyCached(CacheResource resource) {

        if (resource.listener == null) {

            return;

        }

        // On lance la tâche
        MainThreadPoster.post(new CachedNotifier(this, resource));

    }

    /**
     * Vérifie si le fichier existe.
     */
    private boolean exists(CacheResource resource) {

        // The file is resolved lazily and stored on the resource. A file that was already set is
        // kept as is.
        if (resource.file == null) {

            resource.file = this.cacheFileFor(resource);

        }

        return resource.file.exists();

    }

    /**
     * Scheduler une tâche de validation de la ressource et de notification aux listeners
     */
    private void scheduleCaching(final CacheResource resource) {

        // If the resource is already pending, nothing happens here because the queued
        // PostCacheTask will notify. A valid resource is notified at once; an invalid one is
        // marked pending and queued.
        synchronized (this.pendingResources) {

            if (!this.pendingResources.contains(resource)) {

                // La ressource est déjà en cache. On valide sa matérialité
                if (!resource.isValid()) {

                    // On la met en set de ressources pending. En cas de demandes répétées, c'est
                    // ça qui ne doit pas se répéter...
                    this.pendingResources.add(resource);

                    // On vient planifier la notification
                    this.executor.submit(new PostCacheTask(resource));

                } else {

                    // La ressource est déjà en cache et on la notifie directement
                    this.notifyCached(resource);

                }

            }

        }

    }

    /**
     * Retourne true si la ressource est téléchargée et valide
     */
    public final boolean isCached(CacheResource resource) {

        // On vérifie si l'entrée existe
        return this.exists(resource)
                && resource.isValid();

    }

    @SuppressWarnings("unchecked")
    public final void touch(CacheResource resource) {

        // Precondition: resource.file is set, as get and isCached do; a null file throws
        // NullPointerException. The disk timestamp is set on the calling thread, and the entry
        // copy is set on the executor with the same time.
        long time = System.currentTimeMillis();

        // On touche le fichier
        resource.file.setLastModified(time);

        // On lance un entries.set dans le thread d'IO
        this.executor.submit(new TouchTask(this, resource, time));

    }

    /**
     * Libère une ressource et la supprime de la file d'attente
     */
    public final void release(CacheResource resource) {

        // The queue decrements its reference count by key. The pending mark is dropped even if
        // other references remain.
        this.queue.release(resource.key);

        synchronized (this.pendingResources) {

            this.pendingResources.remove(resource);

        }

    }

    /**
     * Récupère une instance initialisée avec le bon emplacement de cache
     */
    public static ResourceCacheManager getInstance() {

        // Double-checked under ResourceCacheManager.class. The rebuild is submitted before the
        // instance is published, so it is the first task on the executor.
        if (ResourceCacheManager.instance == null) {

            synchronized (ResourceCacheManager.class) {

                if (ResourceCacheManager.instance == null) {

                    ConfigManager config = ConfigManager.getInstance();

                    ResourceCacheManager manager = new ResourceCacheManager(
                            config,
                            AppContext.get().getCacheDir()
                    );

                    manager.executor.submit(
                            new RebuildEntriesTask(manager)
                    );

                    ResourceCacheManager.instance = manager;

                }

            }

        }

        return ResourceCacheManager.instance;

    }

    /**
     * Sum of the recorded sizes, not of the files currently on disk. For example, entries of 10,
     * 20 and 5 MB give 35 MB.
     */
    final long totalSize() {

        long totalSize = 0;

        synchronized (this.entries) {

            for (CacheEntry entry : this.entries) {

                totalSize += entry.size;

            }

        }

        return totalSize;

    }

    /**
     * Lance l'enqueue de la ressource si son contenu n'est pas encore téléchargé
     * <p>
     * Si le fichier de la ressource est déjà disponible, il y a un post-traitemment qui est
     * scheduled et au moment où ce traitement est terminé, le listener onCached sera notifié
     */
    public final CacheResource get(CacheResource resource) {

        // If the file already exists, it is scheduled for validation and notification. If it is
        // missing, it is queued for download. Callers must use the returned resource, which may be
        // the instance already held by the queue.
        if (resource.file == null) {

            resource.file = this.cacheFileFor(resource);

        }

        // Le fichier est déjà disponible
        if (this.exists(resource)) {

            // On scheduler le caching
            this.scheduleCaching(resource);

        } else {

            // L'image n'est pas encore disponible. On scheduler le téléchargement et la mise en cache
            resource.stateListener = this.listener;

            // On enqueue le téléchargement
            CacheResource queued = this.queue.enqueue(resource);

            // The queue returned its own instance for the same key. It receives this manager's
            // state listener and the caller's caching listener, so the notifications reach the
            // caller.
            if (queued != resource) {

                queued.stateListener = this.listener;
                queued.listener = resource.listener;

                resource = queued;

            }

        }

        return resource;

    }

}
