/*
 * Specialises the Facebook batch loader for NativeBannerAd, where the icon serves as the cover. It
 * refuses to start loading unless the request has an icon view, marks each wrapper as sponsored
 * with its cover already loaded, and at bind time registers the layout with the Facebook MediaView
 * found inside the SDK icon view.
 */
package com.bribetra.sdk.facebook.nativead;

import android.content.Context;
import android.view.View;

import com.bribetra.sdk.AdRequest;
import com.bribetra.sdk.NativeAdIconView;
import com.bribetra.sdk.NativeAdMediaView;
import com.bribetra.sdk.exception.integration.IntegrationException;
import com.bribetra.sdk.facebook.FacebookMediationAdapter;
import com.bribetra.sdk.facebook.FacebookNetworkParams;
import com.bribetra.sdk.mediation.AdError;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.util.view.ViewFinder;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeBannerAd;

import java.util.Arrays;
import java.util.List;

/**
 * Extends the raw type, so its overrides take and return NativeAdBase and the plain
 * MediationNativeAd.
 */
public final class FacebookNativeIconAdManager extends AbstractFacebookNativeAdManager {

    //region Constructor

    public FacebookNativeIconAdManager(Context context, FacebookMediationAdapter sdk, FacebookNetworkParams params, int adCount, AdRequest adRequirements) {
        super(context, sdk, params, adCount, adRequirements);
    }

    //endregion

    //region Implementation

    @Override
    protected final MediationNativeAd createAdWrapper(NativeAdBase baseAd) {
        // This cast holds for ads that createNativeAd made, since that method only creates
        // NativeBannerAd objects.
        NativeBannerAd ad = (NativeBannerAd) baseAd;
        MediationNativeAd<NativeBannerAd> wrapper = super.createAdWrapper(ad);
        // Both flags are set for every wrapper, before any view is bound.
        wrapper.sponsored = true;
        wrapper.coverLoaded = true;
        return wrapper;
    }

    @Override
    protected final void bindAdView(NativeAdBase baseAd, View adView, NativeAdIconView iconSdkView, NativeAdMediaView mediaSdkView, List clickableViewList) {
        try {
            NativeBannerAd ad = (NativeBannerAd) baseAd;
            // The Facebook MediaView must sit inside the SDK's NativeAdIconView. Without it,
            // binding stops with an IntegrationException that lists both setup steps.
            MediaView iconFacebookView = ViewFinder.findFirst(iconSdkView, MediaView.class);
            if (iconFacebookView == null) {
                throw new IntegrationException(
                        "Unable to find a AdIconView inside the native ad view group. To solve this issue:",
                        Arrays.asList(
                                "- Make sure you include the NativeAdIconView in you native ad layout.",
                                "- Make sure you call setNativeAd() on the NativeAdIconView before calling BribeTra.Native.link() on low-level implementation."
                        )
                );
            }
            // clickableViewList is the overlays list that bindView gathered.
            ad.registerViewForInteraction(adView, iconFacebookView, (List<View>) clickableViewList);
        } catch (Throwable e) {
            // Any throwable, including the IntegrationException, leaves unchanged; sneakyThrow
            // never returns, and the throw keyword only satisfies Java's flow rules.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void loadAds() {
        // Facebook requires an icon view to display the cover.
        if (!this.adRequirements.hasIconView()) {
            // With no icon view, no request is made and onAdsFailed is called at once. Unlike the
            // network callbacks, this call has no null check, so listener must be set before
            // loadAds.
            AdError error = new AdError(this.sdk,
                    AdError.ErrorReason.INTEGRATION,
                    "Facebook requires a NativeAdIconView to display the cover."
            );
            this.listener.onAdsFailed(error);
        } else {
            super.loadAds();
        }
    }

    @Override
    protected final NativeAdBase createNativeAd(Context context, FacebookNetworkParams params) {
        // Each call makes a new request object for the same placement.
        return new NativeBannerAd(context, params.placementId);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to the type parameter is unchecked and erased, so the throwable is rethrown as
        // it is, checked or not.
        throw (E) thrown;
    }

    //endregion

}
