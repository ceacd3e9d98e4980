/*
 * Load outcome of a controller: either onAdLoaded, or onAdFailed carrying the reason.
 */
package com.bribetra.sdk.mediation;

/**
 * Hears whether a controller's ad loaded.
 */
public interface AdEventListener {

    void onAdLoaded();

    void onAdFailed(AdError error);
}
