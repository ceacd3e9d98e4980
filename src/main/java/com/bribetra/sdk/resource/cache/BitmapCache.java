package com.bribetra.sdk.resource.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bribetra.sdk.model.resource.CacheResource;
import com.bribetra.sdk.util.MainThreadPoster;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Chargement des Bitmap des CacheResource
 *
 * Wrapper de ResourceCacheManager. Utilise son propre ExecutorService
 */
public final class BitmapCache {

    /**
     * Callbacks for a bitmap load. The listener set is removed from pendingListeners before anyone
     * is notified, so each registered listener gets at most one call per load.
     */
    public interface Listener {

        void onLoaded(final CacheResource fromResource, Bitmap bitmap);

        void onFailed(Throwable error);

    }

    /**
     * Tâche de lecture du fichier de la ressource et de notification des listeners en attente
     */
    public final class LoadTask implements Runnable {

        private CacheResource resource;

        public LoadTask(final CacheResource resource) {

            super();

            this.resource = resource;

        }

        @Override
        public final void run() {

            // Any Throwable from touch or decode, including OutOfMemoryError, ends in onFailed for
            // every listener still waiting on this resource.
            try {

                // On vérifie d'abord si la ressource est toujours attendue
                if (!isPending(this.resource)) {

                    // No one is waiting any more, so the file is neither touched nor decoded.
                    return;

                }

                // On touche la ressource pour la montrer comme accédée
                manager.touch(this.resource);

                // decodeFile returns null instead of throwing when the file cannot be decoded, and
                // that null is passed to onLoaded as is.
                Bitmap bitmap = BitmapFactory.decodeFile(this.resource.file.getAbsolutePath());

                // Le fichier a été lu ! On notifie tous les listeners
                synchronized (pendingListeners) {

                    // On récupère les listeners enregistrés, qu'on enlève de la liste des attentes
                    Set<Listener> listeners = pendingListeners.remove(this.resource);

                    // Il y a un listener
                    if (listeners != null) {

                        // On notifie
                        for (Listener listener : listeners) {

                            // On notifie
                            MainThreadPoster.post(
                                    listener,
                                    new BitmapLoadedNotifier(
                                            BitmapCache.this,
                                            this.resource,
                                            bitmap
                                    )
                            );

                        }

                    }

                }

            } catch (Throwable error) {

                // On notifie tous les listeners
                synchronized (pendingListeners) {

                    // On récupère les listeners enregistrés, qu'on enlève de la liste des attentes
                    Set<Listener> listeners = pendingListeners.remove(this.resource);

                    // Il y a au moins 1 listener
                    if (listeners != null) {

                        // On notifie
                        for (Listener listener : listeners) {

                            // On notifie
                            MainThreadPoster.post(
                                    listener,
                                    new LoadFailedNotifier(
                                            BitmapCache.this,
                                            this.resource,
                                            error
                                    )
                            );

                        }

                    }

                }

            }

        }

    }

    private BitmapCache(final ResourceCacheManager manager) {

        super();

        this.manager = manager;

        // This executor is separate from the manager's and has a single thread. Decodes run one at
        // a time and never wait behind disk maintenance tasks.
        this.executor = Executors.newSingleThreadExecutor();
    }

    private static volatile BitmapCache instance = null;

    private ResourceCacheManager manager = null;

    /**
     * Keyed by CacheResource, so lookups rely on its equals and hashCode. Every access
     * synchronizes on this map. A key that is present means a load is still awaited.
     */
    public final Map<CacheResource, Set<Listener>> pendingListeners = new HashMap<CacheResource, Set<Listener>>();
    public ExecutorService executor = null;

    public static BitmapCache getInstance() {

        if (BitmapCache.instance == null) {

            // Locks ResourceCacheManager.class, the same monitor that
            // ResourceCacheManager.getInstance takes. The nested call below re-enters it.
            synchronized (ResourceCacheManager.class) {

                if (BitmapCache.instance == null) {

                    // On récupère une instance du ResourceCacheManager
                    ResourceCacheManager manager = ResourceCacheManager.getInstance();

                    BitmapCache.instance = new BitmapCache(manager);

                }

            }

        }

        return BitmapCache.instance;

    }

    @SuppressWarnings("unchecked")
    private boolean isPending(CacheResource resource) {

        synchronized (this.pendingListeners) {

            // A resource counts as pending while its key is present, even if its listener set is
            // empty.
            return this.pendingListeners.containsKey(resource);

        }

    }

}
