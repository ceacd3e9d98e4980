/*
 * A listener base class whose methods do nothing by default, so an app overrides only the rewarded
 * events it needs.
 */
package com.bribetra.sdk;

/**
 * Events of a rewarded video, as the app receives them. Override the ones of interest.
 */
public class BribeTraRewardedEventListener {

    public BribeTraRewardedEventListener() {
    }

    /**
     * The user has earned the reward.
     */
    public void onRewarded() {
    }
}
