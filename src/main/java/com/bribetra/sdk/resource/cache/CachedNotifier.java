/*
 * Runnable that tells a resource's CachingListener the resource is cached;
 * ResourceCacheManager.notifyCached posts one only when the resource has a listener, after a
 * download or on an existing valid file.
 */
package com.bribetra.sdk.resource.cache;

import com.bribetra.sdk.model.resource.CacheResource;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;

/**
 * Tâche de notification des listeners quand une ressource est mise en cache
 *
 * Package-Private
 */
final class CachedNotifier implements Runnable {

    final ResourceCacheManager manager;
    final CacheResource resource;

    CachedNotifier(final ResourceCacheManager manager, final CacheResource resource) {

        super();

        this.manager = manager;
        this.resource = resource;

    }

    @Override
    public final void run() {

        try {

            // The field is read once into a local, so the null check and the call use the same
            // reference.
            CacheResource.CachingListener listener = this.resource.listener;

            if (listener != null) {

                listener.onCached(this.resource);

            }

        } catch (Throwable t) {

            // An error thrown by the listener is logged and reported here instead of escaping the
            // task.
            Logger.error("ResourceCacheManager.notifyResourceCached", t);
            ErrorReporter.report("ResourceCacheManager.notifyResourceCached", t);

        }

    }

}
