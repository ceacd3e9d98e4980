/*
 * Requests a batch of Facebook native ads and turns each one that loads into a MediationNativeAd
 * that the SDK can render and bind. loadAds creates adCount network ads, gives them one shared
 * listener and queues them in pendingAds. That listener takes each finished ad out of pendingAds,
 * wraps it through createAdWrapper into loadedAds, and calls the Listener once pendingAds is
 * empty. bindView is called later with one of those wrappers and hands the network ad, the icon
 * and media views and the other clickable views to the subclass's bindAdView. Both lists are
 * guarded by this manager's monitor, which the listener locks as well.
 */
package com.bribetra.sdk.facebook.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bribetra.sdk.AdChoicesView;
import com.bribetra.sdk.AdRequest;
import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.NativeAdIconView;
import com.bribetra.sdk.NativeAdMediaView;
import com.bribetra.sdk.facebook.FacebookConfig;
import com.bribetra.sdk.facebook.FacebookMediationAdapter;
import com.bribetra.sdk.facebook.FacebookNetworkParams;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.util.StringUtils;
import com.bribetra.sdk.util.view.ViewFinder;
import com.bribetra.sdk.mediation.AdError;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractFacebookNativeAdManager<T extends NativeAdBase> {

    //region Fields.

    FacebookMediationAdapter sdk;
    /**
     * Network ads whose load has not reported back yet; the listener removes each one and treats
     * an empty list as the end of the batch.
     */
    List<T> pendingAds = new ArrayList<>();
    /**
     * Wrappers for the ads that loaded, in the order their callbacks arrived; the listener changes
     * it only under this manager's lock.
     */
    public List<MediationNativeAd<T>> loadedAds = new ArrayList<>();
    /**
     * Receives the outcome of the batch; the network listener skips its calls while this is null.
     */
    public Listener listener = null;
    AdRequest adRequirements;
    private Context context;
    private FacebookNetworkParams params;
    private int adCount;
    /**
     * A single listener instance serves every ad in the batch and reaches the batch state through
     * this manager.
     */
    private final NativeAdListener nativeAdListener = new FacebookNativeAdListener(this);

    //endregion

    //region Constructor.

    public AbstractFacebookNativeAdManager(Context context, FacebookMediationAdapter sdk, FacebookNetworkParams params, int adCount, AdRequest adRequirements) {
        this.context = context;
        this.sdk = sdk;
        this.params = params;
        this.adCount = adCount;
        this.adRequirements = adRequirements;
    }

    //endregion

    //region Implementation.

    public void loadAds() {
        // The lock is held for the whole loop, so load callbacks arriving on other threads wait
        // until every request is queued and cannot find pendingAds empty too early. With adCount 0
        // nothing is requested and no Listener call is made.
        synchronized (this) {
            for (int i = 0; i < this.adCount; i++) {
                T ad = this.createNativeAd(this.context, this.params);
                ad.setAdListener(this.nativeAdListener);
                // MediaCacheFlag.ALL asks the network to cache all of the ad's media while it
                // loads.
                ad.loadAd(NativeAdBase.MediaCacheFlag.ALL);
                this.pendingAds.add(ad);
            }
        }
    }

    public final void bindView(NativeAd nativeAd, ViewGroup adView) {
        // nativeAd must be a wrapper built by createAdWrapper, and its adData must be this
        // manager's ad type; anything else fails with a ClassCastException.
        MediationNativeAd wrapper = (MediationNativeAd) nativeAd;
        wrapper.bindView(adView, false);

        // first, let's find the icon view and media view inside the wrapping ViewGroup
        NativeAdIconView iconView = ViewFinder.findFirst(adView, NativeAdIconView.class);
        NativeAdMediaView mediaView = ViewFinder.findFirst(adView, NativeAdMediaView.class);

        // This list is passed to bindAdView as the overlays, and the subclasses register it as the
        // ad's clickable views.
        List<View> overlays = ViewFinder.findAll(adView,
                Arrays.asList(NativeAdMediaView.class, NativeAdIconView.class, AdChoicesView.class),
                Arrays.asList(ViewGroup.class, NativeAdIconView.class, NativeAdMediaView.class, AdChoicesView.class)
        );

        //noinspection unchecked
        bindAdView((T) wrapper.adData, adView, iconView, mediaView, overlays);
    }

    /**
     * Builds the network ad object for a single request; loadAds calls it once per requested ad.
     */
    protected abstract T createNativeAd(Context context, FacebookNetworkParams params);

    /**
     * Registers the ad with the bound layout; overlays is the list gathered in bindView.
     */
    protected abstract void bindAdView(T ad, View adView, NativeAdIconView iconView, NativeAdMediaView mediaView, List<View> overlays);

    /**
     * Entry point for configuring the ad wrapper based on configuration
     */
    protected MediationNativeAd<T> createAdWrapper(final T ad) {
        // The adapter's config must be a FacebookConfig, or this cast throws.
        FacebookConfig options = (FacebookConfig) this.sdk.getMetadata().getConfig();

        final MediationNativeAd<T> adWrapper = new MediationNativeAd<>(this.sdk, ad);

        adWrapper.setCallToAction(ad.getAdCallToAction());

        // Each check compares titleMode for equality, so at most one of the four matches; with any
        // other mode, title and body are left unset.
        if (options.titleMode == FacebookConfig.TitleMode.ADVERTISER_NAME) {
            adWrapper.setTitle(ad.getAdvertiserName());
            adWrapper.setBody(ad.getAdBodyText());
        }

        if (options.titleMode == FacebookConfig.TitleMode.HEADLINE) {
            adWrapper.setTitle(ad.getAdHeadline());
            adWrapper.setBody(ad.getAdBodyText());
        }

        if (options.titleMode == FacebookConfig.TitleMode.ADVERTISER_NAME_AND_HEADLINE) {
            // The two parts are joined with " - " between them, so advertiser Shop and headline
            // Sale would give the title Shop - Sale.
            adWrapper.setTitle(StringUtils.join(" - ", ad.getAdvertiserName(), ad.getAdHeadline()));
            adWrapper.setBody(ad.getAdBodyText());
        }

        if (options.titleMode == FacebookConfig.TitleMode.ADVERTISER_NAME_AND_HEADLINE_IN_BODY) {
            adWrapper.setTitle(ad.getAdvertiserName());
            // In this mode the headline moves out of the title and goes in front of the body text.
            adWrapper.setBody(StringUtils.join(" - ", ad.getAdHeadline(), ad.getAdBodyText()));
        }

        // Every wrapper gets a fresh AdChoices, whatever the title mode.
        adWrapper.adChoices = new MediationNativeAd.AdChoices();

        return adWrapper;
    }

    //endregion

    //region Interfaces

    public interface Listener {
        /**
         * Called when at least one wrapper is in loadedAds.
         */
        void onAdsLoaded();

        /**
         * Called by the subclasses when they refuse to start loading.
         */
        void onAdsFailed(AdError error);

        /**
         * Receives the network error of the last request when no ad has loaded.
         */
        void onAdsError(com.facebook.ads.AdError e);

        /**
         * Receives an exception thrown while a callback was handled, when no ad has loaded yet.
         */
        void onLoadFailed(Throwable e);
    }

    //endregion
}
