/*
 * Hosts a network's AdChoices overlay inside a frame, filled from a NativeAd by asking that ad's
 * adapter to build the view.
 */
package com.bribetra.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bribetra.sdk.mediation.nativead.MediationNativeAd;

/**
 * Place of the AdChoices mark in a native ad layout. setNativeAd() puts the network's overlay
 * inside it; networks without one leave it empty.
 */
public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Old children are removed first, so switching ads or passing null never leaves a previous
        // overlay behind. Null and NativeAd types other than MediationNativeAd fail the instanceof
        // test and leave the frame empty.
        this.removeAllViews();
        if (nativeAd instanceof MediationNativeAd && !((MediationNativeAd) nativeAd).destroyed) {
            MediationNativeAd ad = (MediationNativeAd) nativeAd;
            View overlay = ad.adapter.createOverlay(this.getContext(), ad);
            if (overlay != null) {
                this.addView(overlay);
            }
        }
    }
}
