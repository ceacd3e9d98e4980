/*
 * Shows a native ad's AdChoices icon and forwards taps on it to the ad's network adapter. The
 * constructor picks up the shared cache and asset managers and registers the view as its own click
 * listener. The caller assigns the public ad field. While that ad is null or destroyed, clicks and
 * cache callbacks do nothing. getAdChoicesDrawable only builds a drawable from the adapter and
 * never sets it on the view. onCached decodes a cached file into the shown bitmap.
 */
package com.bribetra.sdk.nativead.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bribetra.sdk.resource.cache.ResourceCacheManager;
import com.bribetra.sdk.notification.NativeAdAssetManager;
import com.bribetra.sdk.mediation.nativead.NativeAdAdapter;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.resource.CacheResource;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;

/**
 * The view extends the platform ImageView directly, so the lint warning about the AppCompat
 * variant is suppressed.
 */
@SuppressLint("AppCompatCustomView")
public final class AdChoicesImageView extends ImageView implements View.OnClickListener, CacheResource.CachingListener {

    /**
     * The ad whose icon and click this view represents. It is assigned from outside, and the click
     * and caching paths check it for null and for being destroyed.
     */
    public MediationNativeAd ad = null;
    public CacheResource resource = null;
    private NativeAdAssetManager loader = null;
    /**
     * The shared cache manager, used by onCached to touch each delivered resource.
     */
    public ResourceCacheManager cacheStore = null;

    // -
    // **********************************************************************************************
    // - PUBLIC METHODS
    // **********************************************************************************************
    public AdChoicesImageView(Context context) {
        super(context);
        // Failures here are logged and reported instead of thrown, so the view can exist with some
        // fields still null.
        try {
            this.cacheStore = ResourceCacheManager.getInstance();
            this.loader = NativeAdAssetManager.getInstance();
            this.setOnClickListener(this);

            // FIT_CENTER together with adjustViewBounds keeps the icon's proportions and lets the
            // view's bounds follow the image.
            this.setScaleType(ScaleType.FIT_CENTER);
            this.setAdjustViewBounds(true);
        } catch (Throwable e) {
            Logger.error("NativeAdAdChoicesView.init", e);
            ErrorReporter.report("NativeAdAdChoicesView.init", AdFormat.NATIVE, e);
        }
    }

    /**
     * Asks the ad's adapter for an icon built with this view's context. If the adapter throws, the
     * error is logged, reported under the network's name, and null is returned. The result is not
     * applied to this view.
     */
    public Drawable getAdChoicesDrawable(MediationNativeAd ad) {
        try {
            return ad.adapter.createAdChoicesIcon(this.getContext());
        } catch (Throwable e) {
            Logger.error("Cannot retrieve ad choices icon for network '%s'. ", ad.advertiser, e);
            ErrorReporter.reportForNetwork(
                    "AdChoicesImageView.getAdChoicesDrawable",
                    ad.adapter.getMediationAdapter().getName(),
                    AdFormat.NATIVE,
                    e
            );
            return null;
        }
    }

    // -
    // **********************************************************************************************
    // - CALLBACKS
    // **********************************************************************************************

    @Override
    public void onCachingFailed(CacheResource resource) {

    }

    @Override
    public void onCached(CacheResource resource) {
        try {
            // Skip when no ad is bound or the ad was destroyed.
            if (this.ad == null || this.ad.destroyed) return;

            // Touches the resource through the cache manager before its file is read.
            this.cacheStore.touch(resource);
            // decodeFile returns null for a file it cannot decode, and setImageBitmap with null
            // leaves the view empty.
            Bitmap bitmap = BitmapFactory.decodeFile(resource.file.getAbsolutePath());
            this.setImageBitmap(bitmap);
        } catch (Throwable e) {
            Logger.error("AdChoicesImageView.onResourceCached", e);
            ErrorReporter.report("AdChoicesImageView.onResourceCached", e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            Context context = this.getContext();
            NativeAdAdapter adapter;

            // The field is copied to a local, so the null and destroyed checks apply to the same
            // ad that the click is sent to.
            MediationNativeAd ad = this.ad;
            if (ad == null || ad.destroyed) return;
            adapter = ad.adapter;
            if (adapter == null) return;

            // Errors from the adapter are reported as a warning tagged with the network name. The
            // outer catch covers everything else, so a click never throws.
            try {
                adapter.performAdChoicesClick(context, ad);
            } catch (Throwable e) {
                Logger.warning("Error caught while performing click on ad choices icon for network '%s'.", ad.advertiser, e);
                ErrorReporter.reportForNetwork(
                        "AdChoicesImageView.performClick",
                        adapter.getMediationAdapter().getName(),
                        AdFormat.NATIVE,
                        e
                );
            }
        } catch (Throwable e) {
            Logger.error("NativeAdAdChoicesView.onClick", e);
            ErrorReporter.report("NativeAdAdChoicesView.onClick", AdFormat.NATIVE, e);
        }
    }
}
