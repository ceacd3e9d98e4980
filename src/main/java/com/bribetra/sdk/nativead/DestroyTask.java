/*
 * Runnable that calls NativeAdManager.dismiss for one ad when run.
 */
package com.bribetra.sdk.nativead;

import com.bribetra.sdk.NativeAd;

/**
 * Runnable that dismisses a single native ad when executed.
 */
final class DestroyTask implements Runnable {
    final NativeAdManager owner;
    final NativeAd ad;

    DestroyTask(NativeAdManager nativeAdManager, NativeAd nativeAd) {
        this.owner = nativeAdManager;
        this.ad = nativeAd;
    }

    @Override
    public void run() {
        this.owner.dismiss(this.ad);
    }
}
