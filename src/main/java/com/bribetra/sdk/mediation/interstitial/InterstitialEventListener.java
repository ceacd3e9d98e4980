package com.bribetra.sdk.mediation.interstitial;

import com.bribetra.sdk.mediation.AdError;
import com.bribetra.sdk.mediation.MediationListener;

/**
 * Interface for forwarding ad lifecycle events
 */
public interface InterstitialEventListener extends MediationListener {
    // <editor-fold=Event salade">
    void onAdLoaded(InterstitialAdapter adapter);

    void onAdClosed();

    /**
     * Called by AdEventDispatcher.notifyFailed with the failing adapter.
     */
    void onAdFailed(InterstitialAdapter adapter, AdError adError);
    // </editor-fold>
}
