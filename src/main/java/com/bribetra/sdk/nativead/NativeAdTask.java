package com.bribetra.sdk.nativead;

import com.bribetra.sdk.NativeAd;

/**
 * Runnable that dismisses a single native ad when executed.
 */
final class NativeAdTask implements Runnable {
    final NativeAdManager owner;
    final NativeAd ad;

    NativeAdTask(NativeAdManager nativeAdManager, NativeAd nativeAd) {
        this.owner = nativeAdManager;
        this.ad = nativeAd;
    }

    @Override
    public void run() {
        this.owner.dismiss(this.ad);
    }
}
