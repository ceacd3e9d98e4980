/*
 * Runnable that calls NativeAdManager.link with one container and ad, capturing both when created.
 */
package com.bribetra.sdk.nativead;

import android.view.ViewGroup;

import com.bribetra.sdk.NativeAd;

/**
 * Wraps linking an ad to its container as a Runnable so the work can be posted and run later.
 */
final class LinkTask implements Runnable {
    final NativeAdManager owner;
    final ViewGroup container;
    final NativeAd ad;

    LinkTask(NativeAdManager nativeAdManager, ViewGroup group, NativeAd nativeAd) {
        this.owner = nativeAdManager;
        this.container = group;
        this.ad = nativeAd;
    }

    @Override
    public void run() {
        this.owner.link(this.container, this.ad);
    }
}
