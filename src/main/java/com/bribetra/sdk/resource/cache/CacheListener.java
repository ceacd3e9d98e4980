package com.bribetra.sdk.resource.cache;

import com.bribetra.sdk.model.resource.CacheResource;
import com.bribetra.sdk.util.FileUtils;
import com.bribetra.sdk.util.MainThreadPoster;

import java.util.Collections;

/**
 * Listener de mise en cache de ressource qui fait la mouline quand une ressource est cachée
 *
 * Package private
 */
final class CacheListener implements CacheResource.ResourceStateListener {

    final ResourceCacheManager manager;

    CacheListener(final ResourceCacheManager resourceCacheManager) {

        super();
        this.manager = resourceCacheManager;

    }

    /**
     * Failure and cancellation both post CachingFailedNotifier. Without a caching listener nothing
     * is posted.
     */
    @Override
    public final void onFailed(CacheResource resource) {

        if (resource.listener != null) {

            MainThreadPoster.post(new CachingFailedNotifier(this.manager, resource));

        }

    }

    /**
     * The cached notification is posted before the entry is recorded and before any eviction.
     */
    @Override
    public final void onDownloaded(CacheResource resource) {

        // On la notifie
        this.manager.notifyCached(resource);

        synchronized (this.manager.entries) {

            // On crée une CacheEntry et on l'ajoute à la liste
            ResourceCacheManager.CacheEntry entry = new ResourceCacheManager.CacheEntry();

            // Size and time are read from the downloaded file at this moment.
            entry.name = resource.file.getName();
            entry.size = resource.file.length();
            entry.lastModified = resource.file.lastModified();

            this.manager.entries.add(entry);

            // On regarde si le maxSize est débordé
            long size = this.manager.totalSize();

            if (size > this.manager.maxSize) {

                synchronized (this.manager.entries) {

                    // On trie par entrées les plus anciennes
                    Collections.sort(this.manager.entries, new EntryAgeComparator(this.manager));

                    // On va supprimer les entrées les plus anciennes jusqu'à revenir sous le maxSize
                    size = this.manager.totalSize();

                    // Example: entries of 40, 30 and 50 MB from oldest to newest, with maxSize at
                    // 100 MB. The total is 120, and removing the 40 MB entry leaves 80, which ends
                    // the loop.
                    while (size > this.manager.maxSize
                            && this.manager.entries.size() > 0) {

                        ResourceCacheManager.CacheEntry oldest = this.manager.entries.remove(0);

                        FileUtils.resolve(this.manager.cacheDir, oldest.name).delete();

                        size -= oldest.size;

                    }

                }

            }

        }

    }

    @Override
    public final void onCancelled(CacheResource resource) {

        if (resource.listener != null) {

            MainThreadPoster.post(new CachingFailedNotifier(this.manager, resource));

        }

    }

}
