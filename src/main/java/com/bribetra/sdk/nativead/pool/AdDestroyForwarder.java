/*
 * Receives the destroy event of a mediation ad and posts onAdDestroyed to all listeners of the
 * slot through MainThreadPoster.
 */
package com.bribetra.sdk.nativead.pool;

import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.util.MainThreadPoster;

/**
 * Forwards the mediation ad's destroy event to the slot's listeners through MainThreadPoster.
 */
final class AdDestroyForwarder implements MediationNativeAd.DestroyListener {

    final PooledNativeAd ad;

    AdDestroyForwarder (PooledNativeAd ad) {
        this.ad = ad;
    }

    @Override
    public final void onDestroyed() {
        MainThreadPoster.post(this.ad.eventListeners, new AdDestroyedNotifier(this));
    }
}
