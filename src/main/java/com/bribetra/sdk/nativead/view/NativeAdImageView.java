/*
 * Shows either the cover image or the icon of a bound native ad, depending on the type fixed at
 * construction, and sends taps to that ad's click manager. bindAd ignores a repeat of the ad that
 * is already bound. Otherwise it clears the view first and then lets the shared NativeAdManager
 * put the chosen image in.
 */
package com.bribetra.sdk.nativead.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.nativead.NativeAdManager;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.model.view.ImageParams;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;

@SuppressLint("AppCompatCustomView")
public final class NativeAdImageView extends ImageView implements View.OnClickListener {

    /**
     * Fixed at construction. It decides whether bindAd loads the cover image or the icon.
     */
    private NativeAd.Image.Type imageType = null;
    private MediationNativeAd ad = null;

    // -
    // **********************************************************************************************
    // - PUBLIC METHODS
    // **********************************************************************************************

    public NativeAdImageView(Context context, NativeAd.Image.Type imageType, ImageParams params) {
        super(context);
        // Assigned before the try block, so the image type is kept even if applying params throws.
        this.imageType = imageType;
        try {
            this.setOnClickListener(this);

            // Size limits are applied only when params provide them. The platform honours max
            // sizes only while adjustViewBounds is true.
            if (params.maxHeight != null) this.setMaxHeight(params.maxHeight);
            if (params.maxWidth != null) this.setMaxWidth(params.maxWidth);

            this.setScaleType(params.scaleType);
            this.setAdjustViewBounds(params.adjustViewBounds);
        } catch (Throwable e) {
            Logger.error("NativeAdImageView.init", e);
            ErrorReporter.report("NativeAdImageView.init", e);
        }
    }

    public void bindAd(NativeAd ad) {
        // Rebinding the same instance does nothing and skips a reload. This also covers binding
        // null while nothing is bound.
        if (ad == this.ad) return;

        // Cleared first, so a null or non-MediationNativeAd ad leaves the view empty. An imageType
        // other than COVER or ICON also shows nothing.
        this.clearAd();
        if (ad == null || !(ad instanceof MediationNativeAd)) return;

        this.ad = (MediationNativeAd) ad;
        if (this.imageType == NativeAd.Image.Type.COVER) {
            NativeAdManager.getInstance().setImageBitmap(this, ad.getCoverImage());
        } else if (this.imageType == NativeAd.Image.Type.ICON) {
            NativeAdManager.getInstance().setImageBitmap(this, ad.getIcon());
        }
    }

    // -
    // **********************************************************************************************
    // - PRIVATE METHODS
    // **********************************************************************************************

    private void clearAd() {
        // Dropping the ad also turns off clicks, since onClick checks this field.
        this.ad = null;
        this.setImageDrawable(null);
    }

    @Override
    public void onClick(View v) {
        // Before an ad is bound, or after a null or unsupported one, there is nothing to click.
        if (this.ad == null) return;
        this.ad.clickManager.handleClick(this.getContext());
    }
}
