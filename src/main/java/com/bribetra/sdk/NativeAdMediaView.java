/*
 * Shows a native ad's media view, built by the ad's adapter, so that it fills this frame.
 */
package com.bribetra.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.model.view.AdViewParams;

/**
 * Place of the ad's media (cover image or video) in a native ad layout. setNativeAd() puts the
 * network's own media view inside it.
 */
public class NativeAdMediaView extends FrameLayout {

    public NativeAdMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null or destroyed ad leaves the view empty.
     */
    public void setNativeAd(NativeAd nativeAd) {
        // Clearing first keeps a previous ad's media from staying on screen. NativeAd types other
        // than MediationNativeAd leave the frame empty.
        this.removeAllViews();
        if (nativeAd instanceof MediationNativeAd && !((MediationNativeAd) nativeAd).destroyed) {
            MediationNativeAd ad = (MediationNativeAd) nativeAd;
            // The same params object is given to the adapter and then used to add its view, so any
            // change the adapter makes to it takes effect. A fresh AdViewParams is passed on every
            // call.
            ViewGroup.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            View mediaView = ad.adapter.createMediaView(this.getContext(), ad, new AdViewParams(), layoutParams);
            if (mediaView != null) {
                this.addView(mediaView, layoutParams);
            }
        }
    }
}
