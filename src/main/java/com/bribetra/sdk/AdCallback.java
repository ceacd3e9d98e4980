/*
 * Declares the callback an app extends for a native ad load: the two abstract methods report a
 * batch of ads or a failure reason, and the per-ad hooks do nothing unless overridden.
 */
package com.bribetra.sdk;

import java.util.List;

/**
 * Receives the result of a native ad load. Instances are compared by identity, since one batch is
 * kept per callback.
 */
public abstract class AdCallback {

    public AdCallback() {
    }

    public abstract void onAdsLoaded(List<NativeAd> nativeAds);

    /**
     * Gets the reason code of the failure, e.g. "NO_FILL".
     */
    public abstract void onLoadError(String reason);

    public void onAdLoaded(NativeAd nativeAd) {
    }

    public void onAdClicked(NativeAd nativeAd) {
    }
}
