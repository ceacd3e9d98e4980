package com.bribetra.sdk.mediation.nativead;

/**
 * Interface for forwarding ad loading event.
 */
public interface NativeAdListener {

    // <editor-fold=Event salade">
    void onNativeAdLoaded(com.bribetra.sdk.NativeAd nativeAd);
    // </editor-fold>

}
