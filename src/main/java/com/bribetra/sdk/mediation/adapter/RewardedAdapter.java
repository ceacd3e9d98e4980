/*
 * A rewarded controller is an ActivityAdapter that also takes the listener for its events.
 */
package com.bribetra.sdk.mediation.adapter;

import com.bribetra.sdk.mediation.ActivityAdapter;

/**
 * Controller of a rewarded ad; setCallback gives it the listener of its events.
 */
public interface RewardedAdapter extends ActivityAdapter {

    void setCallback(RewardedEventListener callback);
}
