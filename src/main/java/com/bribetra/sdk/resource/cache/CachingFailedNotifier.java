/*
 * Runnable that tells a resource's CachingListener that caching failed; CacheListener posts one
 * for a failed or cancelled download when the resource has a listener.
 */
package com.bribetra.sdk.resource.cache;

import com.bribetra.sdk.model.resource.CacheResource;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;

/**
 * Tâche de notification des listeners quand une ressource est en échec de mise en cache
 *
 * Package-Private
 */
final class CachingFailedNotifier implements Runnable {

    final ResourceCacheManager manager;
    final CacheResource resource;

    CachingFailedNotifier(final ResourceCacheManager manager, final CacheResource resource) {

        super();

        this.manager = manager;
        this.resource = resource;

    }

    @Override
    public final void run() {

        try {

            CacheResource.CachingListener listener = this.resource.listener;

            // The listener is read once at run time, so a listener set to null after posting gets
            // no call.
            if (listener != null) {

                listener.onCachingFailed(this.resource);

            }

        } catch (Throwable t) {

            // An error thrown by the listener is logged and reported here instead of escaping the
            // task.
            Logger.error("ResourceCacheManager.notifyResourceCachingFailed", t);
            ErrorReporter.report("ResourceCacheManager.notifyResourceCachingFailed", t);

        }

    }

}
