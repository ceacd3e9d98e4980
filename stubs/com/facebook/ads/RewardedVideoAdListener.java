package com.facebook.ads;

/**
 * Stand-in for the ad network SDK's rewarded video listener.
 */
public interface RewardedVideoAdListener extends AdListener {

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
