package com.bribetra.sdk.mediation.interstitial;

import com.bribetra.sdk.mediation.ActivityAdapter;

/**
 * Base interface for interstitial ads.
 */
public interface InterstitialAdapter extends ActivityAdapter {
}
