/*
 * Events of a rewarded controller: load result, reward, and close, plus the shown event from
 * MediationListener.
 */
package com.bribetra.sdk.mediation.adapter;

import com.bribetra.sdk.mediation.AdError;
import com.bribetra.sdk.mediation.MediationListener;

public interface RewardedEventListener extends MediationListener {

    void onRewarded();

    void onAdLoaded(RewardedAdapter adapter);

    /**
     * The controller's ad failed; error says why.
     */
    void onAdFailed(RewardedAdapter adapter, AdError error);

    void onAdClosed();

}
