/*
 * Fans ad lifecycle events from one AdController out to listeners. Load success and errors go to
 * the generic AdEventListener in listener, while loaded, shown, closed, failed and rewarded events
 * go to whichever of the interstitial or rewarded listeners is set. Every notify method checks its
 * listener for null first, so an event with no listener is dropped silently. setRewardedListener
 * refuses to run once an interstitial listener exists, and equality and hash code depend on the
 * adapter alone.
 */
package com.bribetra.sdk.mediation;

import com.bribetra.sdk.mediation.interstitial.InterstitialAdapter;
import com.bribetra.sdk.mediation.interstitial.InterstitialEventListener;
import com.bribetra.sdk.mediation.adapter.RewardedEventListener;
import com.bribetra.sdk.mediation.adapter.RewardedAdapter;

/**
 * Forwards ad events to the interstitial or rewarded listener
 */
public class AdEventDispatcher {

    // <editor-fold=Attributes">
    public AdController adapter = null;
    public String placement = null;
    public AdEventListener listener = null;

    private InterstitialEventListener interstitialListener;
    private RewardedEventListener rewardedListener;
    // </editor-fold>

    // <editor-fold=State machine">
    public AdEventDispatcher(AdController adapter) {
        this.adapter = adapter;
    }

    /**
     * Casts adapter to the type the set listener expects. An adapter that does not implement
     * InterstitialAdapter or RewardedAdapter for its listener throws ClassCastException here.
     */
    public void notifyListenersLoaded() {
        if(this.interstitialListener != null) {
            this.interstitialListener.onAdLoaded((InterstitialAdapter) this.adapter);
        }

        if(this.rewardedListener != null) {
            this.rewardedListener.onAdLoaded((RewardedAdapter) this.adapter);
        }
    }

    public void notifyListenersShown() {
        if(this.interstitialListener != null) {
            this.interstitialListener.onAdShown(this.adapter);
        }

        if(this.rewardedListener != null) {
            this.rewardedListener.onAdShown(this.adapter);
        }
    }

    public void notifyListenersClosed() {
        if(this.interstitialListener != null) {
            this.interstitialListener.onAdClosed();
        }

        if(this.rewardedListener != null) {
            this.rewardedListener.onAdClosed();
        }
    }

    @Override
    public boolean equals(Object object) {
        if(this == object) {
            return true;
        } else {
            if((object != null) && getClass() == object.getClass()) {
                AdEventDispatcher adEventDispatcher = (AdEventDispatcher) object;

                // Two dispatchers wrapping equal adapters compare equal regardless of their
                // listeners or placement; a null adapter makes this and hashCode throw
                // NullPointerException.
                return this.adapter.equals(adEventDispatcher.adapter);
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.adapter.hashCode();
    }
    // </editor-fold>

    // <editor-fold=Event salade">
    public final void setRewardedListener(RewardedEventListener mediationListener) {
        // Keeps the two typed listeners exclusive in this direction: with an interstitial listener
        // present the call throws and the rewarded listener is left unchanged.
        if (this.interstitialListener != null) {
            throw new IllegalStateException("Cannot set rewarded event listener when interstitial event listener has been set.");
        } else {
            this.rewardedListener = mediationListener;
        }
    }

    /**
     * Creates an error for the given reason and forwards it to the listener.
     */
    public final void reportError(AdError.ErrorReason errorReason) {
        // The AdError constructor reads the adapter's MediationAdapter, so this needs a non-null
        // adapter even when no listener is set.
        this.forwardError(new AdError(this.adapter, errorReason));
    }

    public final void forwardError(AdError adError) {
        if (this.listener != null) {
            this.listener.onAdFailed(adError);
        }
    }

    /**
     * Only the rewarded listener has a reward callback; an interstitial listener gets nothing
     * here.
     */
    public final void notifyRewarded() {
        if (this.rewardedListener != null) {
            this.rewardedListener.onRewarded();
        }
    }

    public final void notifyLoaded() {
        if (this.listener != null) {
            this.listener.onAdLoaded();
        }
    }

    /**
     * Unlike forwardError, this reaches only the typed listeners and casts the adapter the same
     * way notifyListenersLoaded does.
     */
    public final void notifyFailed(AdError adError) {
        if(this.interstitialListener != null) {
            this.interstitialListener.onAdFailed((InterstitialAdapter) this.adapter, adError);
        }

        if(this.rewardedListener != null) {
            this.rewardedListener.onAdFailed((RewardedAdapter) this.adapter, adError);
        }
    }
    // </editor-fold>

}
