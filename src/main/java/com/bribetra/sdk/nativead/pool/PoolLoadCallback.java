/*
 * Applies the results of the pool's loads to its shared state while holding the pool's monitor. A
 * successful batch fills waiting slots, highest position first, and caches the leftover ads before
 * another load is scheduled. A failure ends the wait of every queued slot with an error notice.
 */
package com.bribetra.sdk.nativead.pool;

import com.bribetra.sdk.AdCallback;
import com.bribetra.sdk.AdRequest;
import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;
import com.bribetra.sdk.util.MainThreadPoster;

import java.util.List;

final class PoolLoadCallback extends AdCallback {

    final NativeAdLoadingPool pool;

    PoolLoadCallback (NativeAdLoadingPool pool) {
        this.pool = pool;
    }

    @Override
    public final void onAdsLoaded (List<NativeAd> loadedAds) {
        // Read before the lock; a slot that rejects an ad replaces it with its own request, so the
        // next load targets that slot.
        AdRequest nextRequest = pool.requestConfig;
        try {
            synchronized (pool) {
                // Cleared first so that the scheduleLoad at the end can start a new load.
                pool.isLoading = false;
                pool.loadedCount += loadedAds.size();

                // Takes one waiting slot per loaded ad; when no slot waits, the ad goes to the
                // cache.
                for (int i = 0; i < loadedAds.size(); i += 1) {
                    PooledNativeAd ad = pool.pollWaitingAd();
                    if (ad == null) {
                        pool.loadedAds.add(loadedAds.get(i));
                    } else if (NativeAdLoadingPool.isCompatible((MediationNativeAd) loadedAds.get(i), ad)) {
                        ad.setAd(loadedAds.get(i));
                    } else {
                        // The slot waits on for an ad that it can show; this one is released.
                        BribeTra.Native.destroy(loadedAds.get(i));
                        // The slot goes back at its unchanged position, so it is the head again
                        // and the next ad in this batch is tried on it. If several slots reject
                        // ads, the last one's request wins.
                        nextRequest = ad.getConfig();
                        pool.waitingAds.add(ad);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("NativeAdLoadingPool#BribeTraNativeEventListener.onAdLoaded", e);
            ErrorReporter.report("NativeAdLoadingPool#BribeTraNativeEventListener.onAdLoaded", AdFormat.NATIVE, e);
        }
        // Runs even after a failure in the block; scheduleLoad itself stops when the cache is full
        // or a load is running.
        pool.scheduleLoad(nextRequest);
    }

    @Override
    public final void onLoadError (String error) {
        try {
            synchronized (pool) {
                // Empties the waiting queue and posts the error to each slot's listeners; no new
                // load is scheduled here.
                pool.isLoading = false;

                while (!pool.waitingAds.isEmpty()) {
                    PooledNativeAd ad = pool.waitingAds.poll();
                    MainThreadPoster.post(ad.eventListeners, new AdErrorNotifier(ad, error));
                }
            }
        } catch (Throwable e) {
            Logger.error("NativeAdLoadingPool#BribeTraNativeEventListener.onLoadError", e);
            ErrorReporter.report("NativeAdLoadingPool#BribeTraNativeEventListener.onLoadError", AdFormat.NATIVE, e);
        }
    }

    @Override
    public final void onAdLoaded(NativeAd nativeAd) {
        super.onAdLoaded(nativeAd);
    }
}
