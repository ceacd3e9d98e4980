/*
 * Shows a network's own icon view for a native ad; the ad's adapter builds the view and it is
 * stretched to fill this frame.
 */
package com.bribetra.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bribetra.sdk.mediation.nativead.MediationNativeAd;

/**
 * Place of the ad's icon in a native ad layout. setNativeAd() puts the network's own icon view
 * inside it.
 */
public class NativeAdIconView extends FrameLayout {

    public NativeAdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null or destroyed ad leaves the view empty.
     */
    public void setNativeAd(NativeAd nativeAd) {
        // The previous icon is removed first, so setting another ad or null never shows a stale
        // icon. Ads that are not MediationNativeAd also leave the frame empty.
        this.removeAllViews();
        if (nativeAd instanceof MediationNativeAd && !((MediationNativeAd) nativeAd).destroyed) {
            MediationNativeAd ad = (MediationNativeAd) nativeAd;
            View iconView = ad.adapter.createIconView(this.getContext(), ad);
            if (iconView != null) {
                this.addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }
}
