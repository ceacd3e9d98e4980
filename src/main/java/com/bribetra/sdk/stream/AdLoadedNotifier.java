package com.bribetra.sdk.stream;

import com.bribetra.sdk.nativead.pool.PooledNativeAd;
import com.bribetra.sdk.util.callback.Callback;

/**
 * A {@link Callback} which marks the ad position as loaded and notifies the
 * given {@link StreamLoader.EventListener} of the ad, just like a direct call to
 * <pre>
 *     {@link StreamLoader.EventListener#onAdLoaded(int, PooledNativeAd)}
 * </pre>
 * would.
 */
final class AdLoadedNotifier implements Callback {

    final StreamLoader loader;
    final int position;
    final PooledNativeAd ad;

    /**
     * Simple constructor which assigns all arguments.
     *
     * @param loader The loader which loaded this ad.
     * @param position The position of this ad within the stream.
     * @param ad The ad to be notified about.
     */
    AdLoadedNotifier(StreamLoader loader, int position, PooledNativeAd ad){
        this.loader = loader;
        this.position = position;
        this.ad = ad;
    }

    @Override
    public final void invoke(Object obj){

        StreamLoader.EventListener listener = (StreamLoader.EventListener)obj;
        // Marks the slot under the loader's lock before notifying, so the listener's position
        // mapping already counts this ad as loaded; the listener itself runs outside the lock.
        synchronized(this.loader.loadedAds){
            this.loader.loadedPositions.add(this.position);
        }
        listener.onAdLoaded(this.position, this.ad);
    }
}
