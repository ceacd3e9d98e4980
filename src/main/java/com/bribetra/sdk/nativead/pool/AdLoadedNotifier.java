/*
 * Deferred callback that tells a PooledNativeAd.EventListener that its pooled ad now has an ad.
 */
package com.bribetra.sdk.nativead.pool;

import com.bribetra.sdk.util.callback.Callback;

final class AdLoadedNotifier implements Callback {

    final PooledNativeAd ad;

    AdLoadedNotifier (PooledNativeAd ad) {
        this.ad = ad;
    }

    @Override
    public final void invoke(Object listener) {
        ((PooledNativeAd.EventListener)listener).onAdLoaded(this.ad);
    }
}
