package com.bribetra.sdk.nativead;

import android.content.Context;

import com.bribetra.sdk.AdCallback;
import com.bribetra.sdk.AdRequest;

/**
 * Captures every argument of NativeAdManager.load so the load can run later, on whichever thread
 * executes this Runnable.
 */
final class LoadAdTask implements Runnable {
    final NativeAdManager owner;
    final Context context;
    final AdRequest request;
    final boolean forceReload;
    final AdCallback listener;

    LoadAdTask(NativeAdManager nativeAdManager, Context context, AdRequest adRequest, boolean forceReload, AdCallback adCallback) {
        this.owner = nativeAdManager;
        this.context = context;
        this.request = adRequest;
        this.forceReload = forceReload;
        this.listener = adCallback;
    }

    @Override
    public void run() {
        this.owner.load(this.context, this.request, this.forceReload, this.listener);
    }
}
