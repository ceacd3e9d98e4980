/*
 * Delivers a click to the app: invoke casts its argument to AdCallback and calls onAdClicked with
 * the ad stored at construction, and NativeAdBatch posts it when an ad is clicked.
 */
package com.bribetra.sdk.notification;

import com.bribetra.sdk.AdCallback;
import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.util.callback.Callback;

final class NativeAdCallback implements Callback {
    final NativeAdEventListenerManager manager;
    final NativeAd nativeAd;

    NativeAdCallback(NativeAdEventListenerManager manager, NativeAd nativeAd) {
        this.manager = manager;
        this.nativeAd = nativeAd;
    }

    @Override
    public final void invoke(Object thiz) {
        AdCallback callback = (AdCallback) thiz;
        callback.onAdClicked(this.nativeAd);
    }
}
