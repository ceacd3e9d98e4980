/*
 * Media view settings: size cap, sound, the visible fraction needed, and autoplay once visible.
 */
package com.bribetra.sdk.model.view;

/**
 * How an ad's media view is drawn and played.
 */
public class AdViewParams {

    public float maxSizeDp = 250f;
    public boolean soundEnabled = false;
    /**
     * Fraction of the view that must be on screen for it to count as visible.
     */
    public double visibilityRatio = 0.5;
    public boolean playOnVisible = true;
}
