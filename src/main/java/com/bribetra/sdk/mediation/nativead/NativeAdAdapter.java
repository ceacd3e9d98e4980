/*
 * Extends the ad-unit contract with native-ad work: loading a request's ads and exposing them as
 * MediationNativeAd objects, building icon, media, overlay and ad-choices views for a given ad,
 * binding views and tracking, and forwarding user actions such as clicks and video impressions
 * back to the network.
 */
package com.bribetra.sdk.mediation.nativead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.bribetra.sdk.AdRequest;
import com.bribetra.sdk.model.ad.AdOptions;
import com.bribetra.sdk.model.view.AdViewParams;
import com.bribetra.sdk.mediation.AdController;

import java.util.List;

import org.json.JSONObject;

public interface NativeAdAdapter extends AdController {

    // <editor-fold=Attributes">
    View createIconView(Context context, com.bribetra.sdk.NativeAd nativeAd);

    // Render
    boolean isVideoAd();
    View createOverlay(Context context, com.bribetra.sdk.NativeAd nativeAd);
    Drawable createAdChoicesIcon(Context context);
    JSONObject toJson();
    View createMediaView(Context context, com.bribetra.sdk.NativeAd nativeAd, AdViewParams adViewParams, ViewGroup.LayoutParams layoutParams);
    /**
     * Returns the raw MediationNativeAd type, so the compiler does not check the generic ad-object
     * type for callers.
     */
    List<MediationNativeAd> getNativeAds();

    // Display mode
    void setDisplayMode(int displayOption);
    // </editor-fold>

    // <editor-fold=State machine">
    // Actions
    void performClick(Context context, com.bribetra.sdk.NativeAd nativeAd);
    void reportVideoImpression(com.bribetra.sdk.NativeAd nativeAd);
    void bindView(com.bribetra.sdk.NativeAd nativeAd, ViewGroup viewGroup);
    void bindTracking(com.bribetra.sdk.NativeAd nativeAd, AdOptions adOptions);
    void detachAd(com.bribetra.sdk.NativeAd nativeAd);

    void performAdChoicesClick(Context context, com.bribetra.sdk.NativeAd nativeAd);
    /**
     * Starts loading the request's ads; the outcome goes to the listener given by setListener.
     */
    void loadAds(AdRequest adRequest);
    /**
     * Click events reach this listener, separate from the lifecycle listener set through
     * AdController.setListener.
     */
    void setNativeListener(NativeAdListener nativeAdListener);
    // </editor-fold>

}
