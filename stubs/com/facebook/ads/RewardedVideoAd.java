/*
 * The context is ignored, nothing is displayed and no activity starts, and onAdClicked is never
 * called.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad network SDK's rewarded video, which cannot be loaded under Robolectric here.
 * loadAd() gets a video for the placement and tells the listener on the main looper; show() plays
 * it through at once: impression, video completed (the reward), closed. A placement id that is
 * null or empty gets an error. A video is shown once.
 */
public class RewardedVideoAd implements Ad {

    private final String placementId;
    private RewardedVideoAdListener listener = null;
    private boolean loaded = false;
    private boolean destroyed = false;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Succeeds for every non-empty id without a network request, whereas the SDK can report no
     * fill or network errors.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (RewardedVideoAd.this.destroyed || RewardedVideoAd.this.listener == null) {
                    return;
                }
                if (RewardedVideoAd.this.placementId == null || RewardedVideoAd.this.placementId.isEmpty()) {
                    RewardedVideoAd.this.listener.onError(RewardedVideoAd.this, new AdError(AdError.INTERNAL_ERROR_CODE, "Invalid placement id."));
                    return;
                }
                RewardedVideoAd.this.loaded = true;
                RewardedVideoAd.this.listener.onAdLoaded(RewardedVideoAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return this.loaded && !this.destroyed;
    }

    /**
     * False when no video is loaded.
     */
    public boolean show() {
        if (!this.isAdLoaded()) {
            return false;
        }
        this.loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener current = RewardedVideoAd.this.listener;
                if (current == null || RewardedVideoAd.this.destroyed) {
                    return;
                }
                current.onLoggingImpression(RewardedVideoAd.this);
                current.onRewardedVideoCompleted();
                current.onRewardedVideoClosed();
            }
        });
        return true;
    }

    public void destroy() {
        this.destroyed = true;
        this.loaded = false;
    }
}
