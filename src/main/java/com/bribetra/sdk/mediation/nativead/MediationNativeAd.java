/*
 * Holds the assets of one native ad returned by a NativeAdAdapter, together with the network's own
 * ad object and the impression, click and video trackers built for it at construction. Text
 * setters clean values through StringUtils before storing them, while image, rating, advertiser
 * and ad-choices fields are set directly. bindView starts tracking on a host view and unbind
 * detaches it. After destroy most getters throw, getAdvertiser returns null, and the batch,
 * adapter and destroy listener references are dropped.
 */
package com.bribetra.sdk.mediation.nativead;

import android.view.ViewGroup;

import com.bribetra.sdk.notification.NativeAdVideoEventTrackingManager;
import com.bribetra.sdk.notification.NativeAdClickManager;
import com.bribetra.sdk.notification.NativeAdBatch;
import com.bribetra.sdk.notification.NativeAdImpressionTracker;
import com.bribetra.sdk.model.request.RequestContext;
import com.bribetra.sdk.util.StringUtils;

public final class MediationNativeAd<T> implements com.bribetra.sdk.NativeAd {

    public static final class AdInfo {
        public String title;
        public String description;
        public String url;
    }

    public static final class AdChoices {
        public String url = null;
        /**
         * True only for a non-null, non-empty url.
         */
        public final boolean isValid() {
            if (this.url != null && !this.url.isEmpty()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Image asset whose kind is fixed at construction; width and height are returned as null when
     * never set.
     */
    public static final class ImageAsset implements com.bribetra.sdk.NativeAd.Image {
        private Type type;
        public String url;
        public Integer width = null;
        public Integer height = null;
        public boolean cached = false;
        public String altText = null;

        public ImageAsset(Type type) {
            this.type = type;
        }

        @Override
        public final Integer getHeight() {
            return this.height;
        }

        @Override
        public final com.bribetra.sdk.NativeAd.Image.Type getType() {
            return this.type;
        }

        @Override
        public final String getUrl() {
            return this.url;
        }

        @Override
        public final Integer getWidth() {
            return this.width;
        }
    }

    public AdInfo info;
    private String callToAction;
    private String title;
    public String advertiser;
    public Float rating;
    private String body;
    public com.bribetra.sdk.NativeAd.Image icon;
    public com.bribetra.sdk.NativeAd.Image coverImage;
    public boolean mediaLoaded = false;
    public boolean iconLoaded = false;
    public boolean coverLoaded = false;
    public NativeAdBatch batch;
    public DestroyListener destroyListener;
    public boolean destroyed = false;
    public boolean sponsored = false;
    public AdChoices adChoices = null;
    /**
     * The ad object from the underlying network, typed by T and passed in at construction.
     */
    public T adData;
    public NativeAdAdapter adapter;
    public NativeAdImpressionTracker impressionTracker;
    public NativeAdClickManager clickManager;
    public NativeAdVideoEventTrackingManager videoEventTracker;
    public boolean overlayEnabled;
    public RequestContext adRequest;

    public MediationNativeAd(NativeAdAdapter nativeAdAdapter, T adData) {
        this.adData = adData;
        this.adapter = nativeAdAdapter;
        // Each tracker receives this ad while the constructor is still running, so at that point
        // none of the assets are set yet.
        this.impressionTracker = new NativeAdImpressionTracker(this);
        this.clickManager = new NativeAdClickManager(this);
        this.videoEventTracker = new NativeAdVideoEventTrackingManager(this);
    }

    public final void destroy() {
        // Impression and click trackers are left as they are, so unbind must be called separately
        // to detach them from a bound view.
        this.destroyed = true;
        this.batch = null;
        this.adapter = null;
        this.destroyListener = null;
    }

    public final void unbind() {
        // Detaches both trackers whether or not bindView attached the click manager, that is,
        // whether or not overlay was true.
        this.impressionTracker.detach();
        this.clickManager.detach();
    }

    /**
     * Every getter except getAdvertiser goes through this. hasAdChoices and bindView skip it.
     */
    public final void checkNotDestroyed() {
        if (this.destroyed) {
            throw new IllegalStateException("Destroyed native ad cannot be used anymore.");
        }
    }

    public final AdInfo getInfo() {
        this.checkNotDestroyed();
        return this.info;
    }

    public final boolean hasAdChoices() {
        // Tests only that an AdChoices object exists; an empty url still counts, so check
        // adChoices.isValid before using it. Works after destroy too.
        return this.adChoices != null;
    }

    @Override
    public final String getCallToAction() {
        this.checkNotDestroyed();
        return this.callToAction;
    }

    @Override
    public final com.bribetra.sdk.NativeAd.Image getIcon() {
        this.checkNotDestroyed();
        return this.icon;
    }

    @Override
    public final String getTitle() {
        this.checkNotDestroyed();
        return this.title;
    }

    @Override
    public final String getAdvertiser() {
        // Unlike the other getters, a destroyed ad yields null here instead of throwing.
        if (destroyed) {
            return null;
        }
        return this.advertiser;
    }

    @Override
    public final Float getRating() {
        this.checkNotDestroyed();
        return this.rating;
    }

    @Override
    public final String getBody() {
        this.checkNotDestroyed();
        return this.body;
    }

    @Override
    public final com.bribetra.sdk.NativeAd.Image getCoverImage() {
        this.checkNotDestroyed();
        return this.coverImage;
    }

    /**
     * Binds the ad to the given view and starts impression tracking on it; the SDK's click
     * handling is wired to it as well when overlay is set.
     */
    public final void bindView(ViewGroup parent, boolean overlay) {
        // Impression tracking always starts. Click handling is wired only when overlay is true.
        this.impressionTracker.attach(parent);
        if (overlay) {
            this.clickManager.attach(parent);
        }
    }

    public static interface DestroyListener {
        void onDestroyed();
    }
    public final void setBody(String body) {
        // The text setters do not check destroyed, so values can still be written after destroy
        // even though the getters then throw.
        body = StringUtils.sanitize(body);
        this.body = StringUtils.normalize(body);
    }
    public final void setCallToAction(String callToAction) {
        callToAction = StringUtils.sanitize(callToAction);
        this.callToAction = StringUtils.normalize(callToAction);
    }
    public final void setTitle(String title) {
        title = StringUtils.sanitize(title);
        this.title = StringUtils.normalize(title);
    }
    public final void setDestroyListener(DestroyListener destroyListener) {
        // After destroy the listener is ignored, so a destroyed ad holds no listener reference.
        if (!this.destroyed) {
            this.destroyListener = destroyListener;
        }
    }
}
