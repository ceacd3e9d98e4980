/*
 * Specialises the Facebook batch loader for the network's full NativeAd, which uses a media view
 * as its cover along with an icon. It starts loading only if the request allows media, marks each
 * wrapper as sponsored with its icon and media already loaded, and at bind time finds the Facebook
 * MediaView inside each SDK view before registering the layout for interaction.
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
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import java.util.Arrays;
import java.util.List;

public final class FacebookNativeMediaAdManager extends AbstractFacebookNativeAdManager {

    //region Constructor

    public FacebookNativeMediaAdManager(Context context, FacebookMediationAdapter sdk, FacebookNetworkParams params, int adCount, AdRequest adRequirements) {
        super(context, sdk, params, adCount, adRequirements);
    }

    //endregion

    //region AbstractFacebookNativeAdManager implementation

    @Override
    protected final MediationNativeAd createAdWrapper(NativeAdBase baseAd) {
        // This cast holds for ads that createNativeAd made, since that method only creates
        // NativeAd objects.
        NativeAd ad = (NativeAd) baseAd;
        MediationNativeAd<NativeAd> wrapper = super.createAdWrapper(ad);
        wrapper.sponsored = true;
        // Both loaded flags are set for every wrapper, before binding, whatever the ad contains.
        wrapper.iconLoaded = true;
        wrapper.mediaLoaded = true;
        return wrapper;
    }

    @Override
    protected final void bindAdView(NativeAdBase baseAd, View adView, NativeAdIconView iconSdkView, NativeAdMediaView mediaSdkView, List clickableViewList) {
        try {
            NativeAd ad = (NativeAd) baseAd;
            // Only the media view is checked; if no icon MediaView is found, the null result is
            // passed on as it is.
            MediaView iconFacebookView = ViewFinder.findFirst(iconSdkView, MediaView.class);
            MediaView mediaFacebookView = ViewFinder.findFirst(mediaSdkView, MediaView.class);
            if (mediaFacebookView == null) {
                throw new IntegrationException(
                        "Unable to find a MediaView inside the native ad view group. To solve this issue:",
                        Arrays.asList(
                                "- Make sure you include the NativeAdMediaView in you native ad layout.",
                                "- Make sure you call setNativeAd() on the NativeAdMediaView before calling BribeTra.Native.link() on low-level implementation."
                        )
                );
            }
            // The network takes the media view before the icon view, followed by the clickable
            // overlays from bindView.
            ad.registerViewForInteraction(adView, mediaFacebookView, iconFacebookView, (List<View>) clickableViewList);
        } catch (Throwable e) {
            // Any throwable, including the IntegrationException, leaves unchanged through
            // sneakyThrow, which never returns.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void loadAds() {
        // Facebook requires a media view to display the cover.
        if (!this.adRequirements.allowsMedia()) {
            // When the request does not allow media, nothing loads and onAdsFailed is called
            // directly, so listener must be set before loadAds.
            AdError error = new AdError(this.sdk,
                    AdError.ErrorReason.INTEGRATION,
                    "Facebook requires a NativeAdMediaView to display the cover."
            );
            this.listener.onAdsFailed(error);
        } else {
            super.loadAds();
        }
    }

    @Override
    protected final NativeAdBase createNativeAd(Context context, FacebookNetworkParams params) {
        // Each call makes a new request object for the same placement.
        return new NativeAd(context, params.placementId);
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
