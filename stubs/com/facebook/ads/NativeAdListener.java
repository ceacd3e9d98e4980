package com.facebook.ads;

/**
 * Stand-in for the ad network SDK's native ad listener.
 */
public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
