package com.bribetra.sdk.mediation.adapter;

import com.bribetra.sdk.mediation.AdError;
import com.bribetra.sdk.mediation.MediationListener;

public interface RewardedEventListener extends MediationListener {

    void start();

    void load(RewardedAdapter callback);

    /**
     * Like load, but also passes the error from the previous attempt.
     */
    void loadWith(RewardedAdapter callback, AdError lastError);

    void stop();

}
