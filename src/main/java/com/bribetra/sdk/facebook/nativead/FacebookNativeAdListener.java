/*
 * Receives the Facebook load and click callbacks for every ad of one manager and keeps that
 * manager's pendingAds and loadedAds in step with them. Each load or error callback runs under the
 * manager's lock, removes its ad from pendingAds and, once none remain, reports the batch through
 * the manager's Listener. An exception in either of these callbacks is logged, reported and turned
 * into a failure or partial-success call, so it does not propagate out of them.
 */
package com.bribetra.sdk.facebook.nativead;

import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.util.AppContext;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

/**
 * Listens to Native Ad Events from Facebook Audience Network SDK.
 */
final class FacebookNativeAdListener implements NativeAdListener {

    //region Fields

    final AbstractFacebookNativeAdManager manager;

    //endregion

    //region Constructor

    FacebookNativeAdListener(AbstractFacebookNativeAdManager manager) {
        this.manager = manager;
    }

    //endregion

    //region NativeAdListener implementation

    @Override
    public final void onAdLoaded(Ad facebookAd) {
        try {
            NativeAdBase ad = (NativeAdBase) facebookAd;
            synchronized (this.manager) {
                // Removal works only if the network passes back the same ad object that loadAds
                // queued.
                this.manager.pendingAds.remove(ad);

                // Wrapping runs under the lock, so the subclass createAdWrapper runs while other
                // callbacks wait.
                MediationNativeAd nativeAd = this.manager.createAdWrapper(ad);
                this.manager.loadedAds.add(nativeAd);

                // Only the callback that empties pendingAds reports. With three requests, only the
                // third callback to arrive can trigger onAdsLoaded.
                if (this.manager.listener != null && this.manager.pendingAds.isEmpty()) {
                    this.manager.listener.onAdsLoaded();
                }
            }
        } catch (Throwable e) {
            Logger.error("AbstractFacebookNativeAdManager#nativeAdListener.onAdLoaded", e);
            ErrorReporter.report("AbstractFacebookNativeAdManager#nativeAdListener.onAdLoaded", AdFormat.NATIVE, e);

            // Even after this failure, any ads already loaded are still delivered.
            this.notifyAdLoadingFailed(e);
        }
    }

    @Override
    public final void onError(Ad facebookAd, AdError adError) {
        try {
            NativeAdBase ad = (NativeAdBase) facebookAd;
            synchronized (this.manager) {
                this.manager.pendingAds.remove(ad);

                // When the last request fails, the ads that earlier requests added are delivered;
                // with none, its error is reported.
                if (this.manager.listener != null && this.manager.pendingAds.isEmpty()) {
                    if (this.manager.loadedAds.isEmpty()) {
                        this.manager.listener.onAdsError(adError);
                    } else {
                        this.manager.listener.onAdsLoaded();
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("AbstractFacebookNativeAdManager#nativeAdListener.onError", e);
            ErrorReporter.report("AbstractFacebookNativeAdManager#nativeAdListener.onError", AdFormat.NATIVE, e);

            this.notifyAdLoadingFailed(e);
        }
    }

    /**
     * Bases the outcome on loadedAds alone: with any wrapper present, the batch is reported as
     * loaded; otherwise onLoadFailed gets the exception. pendingAds is not checked here.
     */
    private void notifyAdLoadingFailed(Throwable e) {
        try {
            if (this.manager.listener != null) {
                if (this.manager.loadedAds.isEmpty()) {
                    this.manager.listener.onLoadFailed(e);
                } else {
                    this.manager.listener.onAdsLoaded();
                }
            }
        } catch (Throwable e2) {
            // An error thrown by the Listener itself stops here and is only logged and reported.
            Logger.error("AbstractFacebookNativeAdManager#nativeAdListener.notifyAdLoadingFailed", e2);
            ErrorReporter.report("AbstractFacebookNativeAdManager#nativeAdListener.notifyAdLoadingFailed", AdFormat.NATIVE, e2);
        }
    }

    /**
     * A click the network caught goes to the wrapping ad's click handling.
     */
    @Override
    public final void onAdClicked(Ad ad) {
        synchronized (this.manager) {
            // Matching is by identity, so any wrapper holding this exact network ad handles the
            // click, and a click on an ad not in loadedAds is ignored.
            for (Object nativeAd : this.manager.loadedAds) {
                if (((MediationNativeAd) nativeAd).adData == ad) {
                    ((MediationNativeAd) nativeAd).clickManager.handleClick(AppContext.get());
                }
            }
        }
    }

    /**
     * The network's impression callback is not forwarded anywhere.
     */
    @Override
    public final void onLoggingImpression(Ad ad) {
        // do nothing.
    }

    @Override
    public final void onMediaDownloaded(Ad ad) {
        // do nothing.
    }

    //endregion

}
