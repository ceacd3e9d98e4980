/*
 * Updates the in-memory lastModified of the entry for a touched resource, after touch has set the
 * file's own time, so eviction by EntryAgeComparator treats the entry as recently used.
 */
package com.bribetra.sdk.resource.cache;

import com.bribetra.sdk.model.resource.CacheResource;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;

/**
 * Tâche permettant de toucher une ressource et de mettre à jour son temps d'accès
 *
 * Package-Private
 */
final class TouchTask implements Runnable {

    final ResourceCacheManager manager;
    final CacheResource resource;
    final long time;

    TouchTask(final ResourceCacheManager manager, final CacheResource resource, final long time) {

        super();

        this.manager = manager;
        this.resource = resource;
        this.time = time;

    }

    @Override
    public final void run() {

        try {

            synchronized (this.manager.entries) {

                for (ResourceCacheManager.CacheEntry entry : this.manager.entries) {

                    // The name is rebuilt as the prefix plus the cache key, the form cacheFileFor
                    // uses for file names; when no entry matches, for example a file not yet
                    // listed, nothing changes.
                    if (entry.name.equals(ResourceCacheManager.CACHED_FILE_PREFIX + this.resource.getCacheKey())) {

                        entry.lastModified = this.time;

                    }

                }

            }

        } catch (Throwable t) {

            Logger.error("ResourceCacheManager.touch", t);
            ErrorReporter.report("ResourceCacheManager.touch", t);

        }

    }

}
