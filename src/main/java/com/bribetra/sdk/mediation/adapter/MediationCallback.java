package com.bribetra.sdk.mediation.adapter;

import com.bribetra.sdk.mediation.ActivityAdapter;

/**
 * Activity-aware object that is handed the MediationAdapter it works with.
 */
public interface MediationCallback extends ActivityAdapter {

    void setCallback(RewardedEventListener callback);
}
