/*
 * Carries a load error from BitmapCache.LoadTask to one listener; LoadTask creates one for each
 * waiting listener when reading or decoding throws.
 */
package com.bribetra.sdk.resource.cache;

import com.bribetra.sdk.model.resource.CacheResource;
import com.bribetra.sdk.util.callback.Callback;

/**
 * Tâche notifiant les listeners quand un chargement est en échec
 *
 * Package-Private
 */
final class LoadFailedNotifier implements Callback {

    final BitmapCache cache;
    final CacheResource resource;
    final Throwable error;

    LoadFailedNotifier(final BitmapCache cache, final CacheResource resource, final Throwable error) {
        this.cache = cache;
        this.resource = resource;
        this.error = error;
    }

    /**
     * Only the error reaches onFailed; the resource and the cache are held but not passed on.
     */
    @Override
    public final void invoke(Object o) {
        ((BitmapCache.Listener) o).onFailed(
                this.error
        );
    }

}
