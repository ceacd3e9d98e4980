/*
 * Callback run for each listener of the slot, calling onAdDestroyed with the slot reached through
 * the forwarder.
 */
package com.bribetra.sdk.nativead.pool;

import com.bribetra.sdk.util.callback.Callback;

/**
 * Reports to each listener that the slot's underlying ad was destroyed.
 */
final class AdDestroyedNotifier implements Callback {

    final AdDestroyForwarder callback;

    AdDestroyedNotifier (AdDestroyForwarder callback) {
        this.callback = callback;
    }

    @Override
    public final void invoke(Object listener) {
        ((PooledNativeAd.EventListener)listener).onAdDestroyed(this.callback.ad);
    }
}
