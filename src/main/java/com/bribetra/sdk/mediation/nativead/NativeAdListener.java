package com.bribetra.sdk.mediation.nativead;

/**
 * Interface for forwarding ad click event.
 */
public interface NativeAdListener {

    // <editor-fold=Event salade">
    void onNativeAdClicked(com.bribetra.sdk.NativeAd nativeAd);
    // </editor-fold>

}
