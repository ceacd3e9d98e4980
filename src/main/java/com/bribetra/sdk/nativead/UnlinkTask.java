/*
 * Runnable that calls NativeAdManager.unlinkFrom with one container and ad.
 */
package com.bribetra.sdk.nativead;

import android.view.ViewGroup;

import com.bribetra.sdk.NativeAd;

/**
 * Runnable counterpart of LinkTask: unlinks the ad from its container when run.
 */
final class UnlinkTask implements Runnable {
    final NativeAdManager owner;
    final ViewGroup container;
    final NativeAd ad;

    UnlinkTask(NativeAdManager nativeAdManager, ViewGroup group, NativeAd nativeAd) {
        this.owner = nativeAdManager;
        this.container = group;
        this.ad = nativeAd;
    }

    @Override
    public void run() {
        this.owner.unlinkFrom(this.container, this.ad);
    }
}
