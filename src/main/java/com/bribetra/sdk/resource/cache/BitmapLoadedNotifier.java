/*
 * Carries one decoded bitmap from BitmapCache.LoadTask to one listener; LoadTask creates one for
 * each waiting listener and posts it with that listener.
 */
package com.bribetra.sdk.resource.cache;

import android.graphics.Bitmap;

import com.bribetra.sdk.model.resource.CacheResource;
import com.bribetra.sdk.util.callback.Callback;

/**
 * Tâche notifiant l'image chargée aux listeners
 *
 * Package-Private
 */
final class BitmapLoadedNotifier implements Callback {

    final BitmapCache cache;
    final CacheResource resource;
    final Bitmap bitmap;

    BitmapLoadedNotifier(final BitmapCache cache, final CacheResource resource, final Bitmap bitmap) {
        this.cache = cache;
        this.resource = resource;
        this.bitmap = bitmap;
    }

    /**
     * Casts its argument to BitmapCache.Listener; the bitmap can be null when decodeFile could not
     * decode the file.
     */
    @Override
    public final void invoke(Object o) {
        ((BitmapCache.Listener) o).onLoaded(
                this.resource,
                this.bitmap
        );
    }

}
