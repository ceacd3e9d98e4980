/*
 * Deferred callback that delivers one pooled ad's load error to a listener, which must be a
 * PooledNativeAd.EventListener.
 */
package com.bribetra.sdk.nativead.pool;

import com.bribetra.sdk.util.callback.Callback;

final class AdErrorNotifier implements Callback {

    final PooledNativeAd ad;
    final String message;

    AdErrorNotifier(PooledNativeAd ad, String message) {
        this.ad = ad;
        this.message = message;
    }

    @Override
    public final void invoke(Object listener) {
        ((PooledNativeAd.EventListener)listener).onAdLoadError(this.ad, this.message);
    }
}
