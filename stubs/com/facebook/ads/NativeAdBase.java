/*
 * The context and the media cache flag are ignored, and no request leaves the device. The listener
 * never gets onMediaDownloaded or onLoggingImpression, which the SDK sends once media is cached
 * and the ad is seen.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ad network SDK's native ad, which cannot be loaded under Robolectric here.
 * loadAd() fills the ad with a numbered advertiser, headline, body and call to action and tells
 * the listener on the main looper, as the network does; a placement id that is null or empty gets
 * an error instead. Registered views report their clicks to the listener.
 */
public abstract class NativeAdBase implements Ad {

    /**
     * Only ALL is defined; the SDK also offers NONE.
     */
    public enum MediaCacheFlag {
        ALL
    }

    private static final AtomicInteger served = new AtomicInteger(0);

    private final String placementId;
    private NativeAdListener listener = null;
    private boolean loaded = false;
    private boolean destroyed = false;
    private String advertiserName = null;
    private String headline = null;
    private String bodyText = null;
    private String callToAction = null;
    private List<View> registeredViews = null;

    public NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MediaCacheFlag mediaCacheFlag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NativeAdBase.this.fill();
            }
        });
    }

    private void fill() {
        if (this.destroyed || this.listener == null) {
            return;
        }
        if (this.placementId == null || this.placementId.isEmpty()) {
            this.listener.onError(this, new AdError(AdError.INTERNAL_ERROR_CODE, "Invalid placement id."));
            return;
        }
        int number = served.incrementAndGet();
        this.advertiserName = "Advertiser " + number;
        this.headline = "Sponsored app " + number;
        this.bodyText = "Ad " + number + " from " + this.advertiserName + ".";
        this.callToAction = "Install";
        this.loaded = true;
        this.listener.onAdLoaded(this);
    }

    public String getAdvertiserName() {
        return this.loaded ? this.advertiserName : null;
    }

    public String getAdHeadline() {
        return this.loaded ? this.headline : null;
    }

    public String getAdBodyText() {
        return this.loaded ? this.bodyText : null;
    }

    public String getAdCallToAction() {
        return this.loaded ? this.callToAction : null;
    }

    /**
     * A click on any of the views, once registered, is an ad click.
     */
    void register(List<View> clickableViews) {
        this.unregisterView();
        this.registeredViews = clickableViews;
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NativeAdBase.this.listener != null && !NativeAdBase.this.destroyed) {
                        NativeAdBase.this.listener.onAdClicked(NativeAdBase.this);
                    }
                }
            });
        }
    }

    public void unregisterView() {
        if (this.registeredViews != null) {
            for (View view : this.registeredViews) {
                view.setOnClickListener(null);
            }
            this.registeredViews = null;
        }
    }

    public void destroy() {
        this.unregisterView();
        this.destroyed = true;
        this.loaded = false;
    }
}
