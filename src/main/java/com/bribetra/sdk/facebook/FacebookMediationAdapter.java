/*
 * Plays two roles. The instance made by the public constructor is the network entry; it holds the
 * config and the consent store. Each createNativeAdAdapter call makes a controller for one native
 * load, and that controller reads the entry's shared state through network. The config must come
 * from initWithConfig before initialize passes. A loader then calls setListener, initialize,
 * configure and loadAds. loadAds builds a media or icon manager and routes the manager's outcomes
 * into the dispatcher. getNativeAds, isReady, bindView and destroy all act on that manager's ads.
 * errorOf maps the network's errors, for this class and for the rewarded controller.
 */
package com.bribetra.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.bribetra.sdk.AdRequest;
import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.exception.adapter.ConfigException;
import com.bribetra.sdk.exception.adapter.ConfigParseException;
import com.bribetra.sdk.exception.adapter.InitializationException;
import com.bribetra.sdk.exception.adapter.ShowException;
import com.bribetra.sdk.facebook.nativead.AbstractFacebookNativeAdManager;
import com.bribetra.sdk.facebook.nativead.FacebookNativeIconAdManager;
import com.bribetra.sdk.facebook.nativead.FacebookNativeMediaAdManager;
import com.bribetra.sdk.mediation.AdError;
import com.bribetra.sdk.mediation.AdEventDispatcher;
import com.bribetra.sdk.mediation.AdEventListener;
import com.bribetra.sdk.mediation.AdLoadCallback;
import com.bribetra.sdk.mediation.AdapterCallback;
import com.bribetra.sdk.mediation.AdapterConfig;
import com.bribetra.sdk.mediation.AdapterMetadata;
import com.bribetra.sdk.mediation.MediationAdapter;
import com.bribetra.sdk.mediation.adapter.RewardedAdapter;
import com.bribetra.sdk.mediation.consent.ConsentStore;
import com.bribetra.sdk.mediation.consent.PreferenceConsentStore;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.mediation.nativead.NativeAdAdapter;
import com.bribetra.sdk.mediation.nativead.NativeAdListener;
import com.bribetra.sdk.model.AdRequestContext;
import com.bribetra.sdk.model.ad.AdOptions;
import com.bribetra.sdk.model.ad.AdUnit;
import com.bribetra.sdk.model.ad.NetworkOption;
import com.bribetra.sdk.model.view.AdViewParams;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The network's adapter. The instance AdapterName creates is the network entry; each native load
 * gets its own instance from createNativeAdAdapter, the controller the ad managers work for.
 */
public class FacebookMediationAdapter implements MediationAdapter, NativeAdAdapter {

    /**
     * Matched against the ad unit's network options in supportsRequest, and written into toJson
     * and error messages.
     */
    static final String NAME = "Facebook";

    // Network entry
    private final FacebookMediationAdapter network;
    /**
     * Set only by initWithConfig; while it is null, initialize throws for every controller of this
     * entry.
     */
    private FacebookConfig config = null;
    private final ConsentStore consentStore = new PreferenceConsentStore();

    // Native controller
    private final AdEventDispatcher dispatcher = new AdEventDispatcher(this);
    /**
     * Only controllers get a context; the entry's stays null.
     */
    private Context context = null;
    /**
     * Set by configure and passed to each manager; while null, getMetadata and toJson give no
     * placement id.
     */
    private FacebookNetworkParams params = null;
    /**
     * Replaced by each loadAds call, so getNativeAds, isReady and destroy see only the latest
     * load's ads.
     */
    private AbstractFacebookNativeAdManager manager = null;
    /**
     * While null, clicks passed to performClick are dropped.
     */
    private NativeAdListener nativeListener = null;

    /**
     * The network entry, created by AdapterName.
     */
    public FacebookMediationAdapter() {
        // Pointing the entry at itself lets getConfig, getConsentStore and the rest read the same
        // way on the entry and on controllers.
        this.network = this;
    }

    /**
     * Controller constructor; only createNativeAdAdapter calls it.
     */
    private FacebookMediationAdapter(FacebookMediationAdapter network, Context context) {
        this.network = network;
        this.context = context;
    }

    //region MediationAdapter

    @Override
    public RewardedAdapter createRewardedAdapter(Activity activity) {
        // The rewarded controller is given the entry, not this instance, so it reads the same
        // config.
        return new FacebookRewardedAdapter(this.network, activity);
    }

    @Override
    public NativeAdAdapter createNativeAdAdapter(Context context) {
        // Each call gives a new controller with its own params and manager, so two native loads
        // never share loaded ads.
        return new FacebookMediationAdapter(this.network, context);
    }

    @Override
    public AdapterConfig getConfig() {
        return this.network.config;
    }

    @Override
    public AdapterCallback getAdapterListener() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Always available and supporting both formats, so FormatFilter accepts this network for
        // native and for rewarded items.
        return true;
    }

    @Override
    public boolean isRewardedSupported() {
        return true;
    }

    @Override
    public boolean isNativeSupported() {
        return true;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * The network SDK in this app tells no version.
     */
    @Override
    public String getSdkVersion(Context context) {
        return null;
    }

    @Override
    public ConsentStore getConsentStore() {
        return this.network.consentStore;
    }

    /**
     * The network needs no setup before its first load.
     */
    @Override
    public void init(Context context) {
    }

    /**
     * The network's requests carry no context of the SDK's.
     */
    @Override
    public void setRequestContext(AdRequestContext adRequestContext) {
    }

    @Override
    public void initWithConfig(Context context, JSONObject config) throws ConfigParseException {
        // Always writes the entry's config, even when called on a controller; a parse error throws
        // before the assignment and leaves the old config in place.
        this.network.config = new FacebookConfig(config);
    }

    //endregion

    //region AdController

    @Override
    public MediationAdapter getMediationAdapter() {
        return this.network;
    }

    @Override
    public void setListener(AdEventListener listener) {
        // NativeAdLoader sets this before loadAds, so every load outcome reaches the loader.
        this.dispatcher.listener = listener;
    }

    /**
     * Loads report through the listener alone.
     */
    @Override
    public void setLoadCallback(AdLoadCallback loadCallback) {
    }

    @Override
    public void initialize() throws InitializationException {
        // Reads the shared config, so it fails for every controller until initWithConfig has run
        // on the entry.
        if (this.network.config == null) {
            throw new InitializationException("Adapter " + NAME + " has no config.");
        }
    }

    @Override
    public void configure(JSONObject config) throws ConfigException {
        // A missing placementId throws before the assignment, leaving any earlier params in place.
        this.params = new FacebookNetworkParams(config);
    }

    @Override
    public boolean supportsRequest(AdUnit adUnit) {
        // The name must match exactly; an ad unit with no network options gives false.
        for (NetworkOption option : adUnit.networks) {
            if (NAME.equals(option.name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public AdapterMetadata getMetadata() {
        return new AdapterMetadata(this.network.config, this.params == null ? null : this.params.placementId);
    }

    @Override
    public void showAd() throws ShowException {
        // Always throws; native ads are shown through bindView.
        throw new ShowException("A native ad is shown by linking it to a view.");
    }

    @Override
    public boolean isReady() {
        // True only after the latest load put at least one ad into its manager.
        return this.manager != null && !this.manager.loadedAds.isEmpty();
    }

    /**
     * Destroys the network's ads of this load.
     */
    @Override
    public void destroy() {
        // Before the first load there is no manager and nothing to destroy. getNativeAds gives a
        // copy, so destroying an ad cannot disturb the loop; each ad's network object is destroyed
        // before its wrapper.
        if (this.manager != null) {
            for (MediationNativeAd<?> ad : this.getNativeAds()) {
                ((NativeAdBase) ad.adData).destroy();
                ad.destroy();
            }
        }
    }

    //endregion

    //region NativeAdAdapter

    /**
     * The icon view the network draws into.
     */
    @Override
    public View createIconView(Context context, NativeAd nativeAd) {
        return new MediaView(context);
    }

    @Override
    public boolean isVideoAd() {
        return false;
    }

    /**
     * The network marks its ads itself; there is no AdChoices overlay to add.
     */
    @Override
    public View createOverlay(Context context, NativeAd nativeAd) {
        return null;
    }

    @Override
    public Drawable createAdChoicesIcon(Context context) {
        return null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("network", NAME);
            json.put("placementId", this.params == null ? null : this.params.placementId);
        } catch (Exception ignored) {
            // Only string values are put.
        }
        return json;
    }

    /**
     * The media view the network draws into; banner ads have none.
     */
    @Override
    public View createMediaView(Context context, NativeAd nativeAd, AdViewParams adViewParams, ViewGroup.LayoutParams layoutParams) {
        // Decided by the network object inside the wrapper, not by the request: any type other
        // than the network's full native ad gets null.
        if (((MediationNativeAd<?>) nativeAd).adData instanceof com.facebook.ads.NativeAd) {
            MediaView mediaView = new MediaView(context);
            mediaView.setLayoutParams(layoutParams);
            return mediaView;
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<MediationNativeAd> getNativeAds() {
        // A new list on every call, empty before the first load, so callers and destroy never
        // change the manager's own list.
        return this.manager == null ? new ArrayList<MediationNativeAd>() : new ArrayList<MediationNativeAd>(this.manager.loadedAds);
    }

    /**
     * The network lays its ads out itself.
     */
    @Override
    public void setDisplayMode(int displayOption) {
    }

    /**
     * A click the SDK caught on the ad's views.
     */
    @Override
    public void performClick(Context context, NativeAd nativeAd) {
        if (this.nativeListener != null) {
            this.nativeListener.onNativeAdClicked(nativeAd);
        }
    }

    /**
     * The network counts video impressions itself.
     */
    @Override
    public void reportVideoImpression(NativeAd nativeAd) {
    }

    @Override
    public void bindView(NativeAd nativeAd, ViewGroup viewGroup) {
        // Needs an earlier loadAds, since manager stays null until then; the manager links the ad
        // to the views.
        this.manager.bindView(nativeAd, viewGroup);
    }

    /**
     * The network tracks video events itself.
     */
    @Override
    public void bindTracking(NativeAd nativeAd, AdOptions adOptions) {
    }

    @Override
    public void detachAd(NativeAd nativeAd) {
        MediationNativeAd<?> ad = (MediationNativeAd<?>) nativeAd;
        ((NativeAdBase) ad.adData).unregisterView();
        ad.unbind();
    }

    /**
     * There is no AdChoices icon of the SDK's for this network.
     */
    @Override
    public void performAdChoicesClick(Context context, NativeAd nativeAd) {
    }

    /**
     * Loads the request's ads: with media when it allows media, else with an icon.
     */
    @Override
    public void loadAds(AdRequest adRequest) {
        // allowsMedia picks the manager kind; both kinds get this controller, its params and the
        // requested ad count.
        if (adRequest.allowsMedia()) {
            this.manager = new FacebookNativeMediaAdManager(this.context, this, this.params, adRequest.getAdCount(), adRequest);
        } else {
            this.manager = new FacebookNativeIconAdManager(this.context, this, this.params, adRequest.getAdCount(), adRequest);
        }
        // The listener is set before the manager's loadAds, so it is in place when the load
        // starts.
        this.manager.listener = new AbstractFacebookNativeAdManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // All four outcomes go to the dispatcher: success as a load, the other three as
                // errors.
                FacebookMediationAdapter.this.dispatcher.notifyLoaded();
            }

            @Override
            public void onAdsFailed(AdError error) {
                FacebookMediationAdapter.this.dispatcher.forwardError(error);
            }

            @Override
            public void onAdsError(com.facebook.ads.AdError e) {
                // The network's own error is mapped to a mediation error by errorOf before it is
                // forwarded.
                FacebookMediationAdapter.this.dispatcher.forwardError(errorOf(FacebookMediationAdapter.this, e));
            }

            @Override
            public void onLoadFailed(Throwable e) {
                // Any throwable raised while loading becomes an error with the UNKNOWN reason.
                FacebookMediationAdapter.this.dispatcher.forwardError(new AdError(FacebookMediationAdapter.this, AdError.ErrorReason.UNKNOWN, e));
            }
        };
        this.manager.loadAds();
    }

    @Override
    public void setNativeListener(NativeAdListener nativeAdListener) {
        this.nativeListener = nativeAdListener;
    }

    //endregion

    /**
     * The network's load error as the mediation's.
     */
    static AdError errorOf(com.bribetra.sdk.mediation.AdController controller, com.facebook.ads.AdError error) {
        // No fill maps to NO_MORE_INVENTORY, a network error to NETWORK and every other code to
        // UNKNOWN; the network's message is kept. FacebookRewardedAdapter uses the same mapping.
        AdError.ErrorReason reason;
        switch (error.getErrorCode()) {
            case com.facebook.ads.AdError.NO_FILL_ERROR_CODE:
                reason = AdError.ErrorReason.NO_MORE_INVENTORY;
                break;
            case com.facebook.ads.AdError.NETWORK_ERROR_CODE:
                reason = AdError.ErrorReason.NETWORK;
                break;
            default:
                reason = AdError.ErrorReason.UNKNOWN;
        }
        return new AdError(controller, reason, error.getErrorMessage());
    }
}
