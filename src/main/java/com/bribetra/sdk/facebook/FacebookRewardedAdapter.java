/*
 * Rewarded controller for one network placement. The loader gives it a listener and calls
 * initialize and configure, then loadAd. loadAd makes a new RewardedVideoAd for the attached
 * activity and hooks videoListener to it. The network's callbacks go through the dispatcher both
 * to the load listener and to the rewarded listener from setCallback. Config and supportsRequest
 * come from the network entry it was made with, so all rewarded and native controllers of one
 * entry agree on them.
 */
package com.bribetra.sdk.facebook;

import android.app.Activity;

import com.bribetra.sdk.exception.adapter.ConfigException;
import com.bribetra.sdk.exception.adapter.InitializationException;
import com.bribetra.sdk.exception.adapter.LoadException;
import com.bribetra.sdk.exception.adapter.ShowException;
import com.bribetra.sdk.mediation.AdError;
import com.bribetra.sdk.mediation.AdEventDispatcher;
import com.bribetra.sdk.mediation.AdEventListener;
import com.bribetra.sdk.mediation.AdLoadCallback;
import com.bribetra.sdk.mediation.AdapterMetadata;
import com.bribetra.sdk.mediation.MediationAdapter;
import com.bribetra.sdk.mediation.adapter.RewardedAdapter;
import com.bribetra.sdk.model.ad.AdUnit;
import com.facebook.ads.Ad;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import org.json.JSONObject;

/**
 * Controller of one rewarded video of the network. Its events go through an AdEventDispatcher to
 * the rewarded listener given by setCallback: loaded, failed, shown, reward earned, closed.
 */
final class FacebookRewardedAdapter implements RewardedAdapter {

    private final FacebookMediationAdapter network;
    private final AdEventDispatcher dispatcher = new AdEventDispatcher(this);
    /**
     * attachActivity replaces it, but only the next loadAd uses the new one; an ad already made
     * keeps the activity it was built with.
     */
    private Activity activity;
    private FacebookNetworkParams params = null;
    /**
     * Null until the first loadAd; each loadAd makes a new one.
     */
    private RewardedVideoAd rewardedVideoAd = null;

    private final RewardedVideoAdListener videoListener = new RewardedVideoAdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            // Every successful load goes to the dispatcher twice, through both methods, in this
            // order.
            FacebookRewardedAdapter.this.dispatcher.notifyListenersLoaded();
            FacebookRewardedAdapter.this.dispatcher.notifyLoaded();
        }

        @Override
        public void onError(Ad ad, com.facebook.ads.AdError adError) {
            // Mapped the same way as native errors; the single error is reported as failed and
            // also forwarded.
            AdError error = FacebookMediationAdapter.errorOf(FacebookRewardedAdapter.this, adError);
            FacebookRewardedAdapter.this.dispatcher.notifyFailed(error);
            FacebookRewardedAdapter.this.dispatcher.forwardError(error);
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // The network logging an impression stands for the shown event.
            FacebookRewardedAdapter.this.dispatcher.notifyListenersShown();
        }

        @Override
        public void onRewardedVideoCompleted() {
            // The reward goes out when the video completes, not when it closes.
            FacebookRewardedAdapter.this.dispatcher.notifyRewarded();
        }

        @Override
        public void onRewardedVideoClosed() {
            FacebookRewardedAdapter.this.dispatcher.notifyListenersClosed();
        }
    };

    FacebookRewardedAdapter(FacebookMediationAdapter network, Activity activity) {
        this.network = network;
        this.activity = activity;
    }

    @Override
    public void setCallback(com.bribetra.sdk.mediation.adapter.RewardedEventListener callback) {
        this.dispatcher.setRewardedListener(callback);
    }

    @Override
    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void loadAd() throws LoadException {
        // Fails until configure has supplied a placement.
        if (this.params == null) {
            throw new LoadException("The rewarded controller is not configured.");
        }
        // Built anew for the current activity and placement; the listener is attached before
        // loadAd so that the load's callbacks reach it.
        this.rewardedVideoAd = new RewardedVideoAd(this.activity, this.params.placementId);
        this.rewardedVideoAd.setAdListener(this.videoListener);
        this.rewardedVideoAd.loadAd();
    }

    @Override
    public MediationAdapter getMediationAdapter() {
        return this.network;
    }

    @Override
    public void setListener(AdEventListener listener) {
        this.dispatcher.listener = listener;
    }

    /**
     * Loads report through the listener alone.
     */
    @Override
    public void setLoadCallback(AdLoadCallback loadCallback) {
    }

    @Override
    public void initialize() throws InitializationException {
        // Reads the entry's config, so it fails until initWithConfig has run on the entry.
        if (this.network.getConfig() == null) {
            throw new InitializationException("Adapter " + FacebookMediationAdapter.NAME + " has no config.");
        }
    }

    @Override
    public void configure(JSONObject config) throws ConfigException {
        // A missing placementId throws and leaves the earlier params in place.
        this.params = new FacebookNetworkParams(config);
    }

    @Override
    public boolean supportsRequest(AdUnit adUnit) {
        // The same rule as for native: the ad unit must list this network by name.
        return this.network.supportsRequest(adUnit);
    }

    @Override
    public AdapterMetadata getMetadata() {
        return new AdapterMetadata(this.network.getConfig(), this.params == null ? null : this.params.placementId);
    }

    @Override
    public void showAd() throws ShowException {
        // If no video has loaded, show is never called; if show returns false, this also throws.
        if (!this.isReady() || !this.rewardedVideoAd.show()) {
            throw new ShowException("No rewarded video is ready.");
        }
    }

    @Override
    public boolean isReady() {
        // False before loadAd, and after it until the network reports the video loaded.
        return this.rewardedVideoAd != null && this.rewardedVideoAd.isAdLoaded();
    }

    @Override
    public void destroy() {
        // Before the first loadAd there is nothing to destroy.
        if (this.rewardedVideoAd != null) {
            this.rewardedVideoAd.destroy();
        }
    }
}
