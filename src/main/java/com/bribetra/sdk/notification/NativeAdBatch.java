/*
 * Runs native-format mediation for one AdRequest and turns the filled adapters into a list of ads
 * for the app. The inherited MediationManager drives loading: startLoad hands the request to the
 * load controller, createAdLoader builds a NativeAdLoader limited by the cache limits' timeouts
 * and parallelism, and createAdController asks each network adapter for its native adapter.
 * getNativeAds then pulls ads in mediation order, stamps each with this batch and its request, and
 * destroys adapters that contributed nothing. Clicks come back through nativeAdListener.
 */
package com.bribetra.sdk.notification;

import android.content.Context;

import com.bribetra.sdk.AdRequest;
import com.bribetra.sdk.core.ad.FormatStatistics;
import com.bribetra.sdk.core.ad.NetworkManager;
import com.bribetra.sdk.core.ad.RequestTracker;
import com.bribetra.sdk.core.ad.TimeoutManager;
import com.bribetra.sdk.core.ad.adapter.AdapterRegistry;
import com.bribetra.sdk.core.ad.waterfall.strategy.WaterfallStrategy;
import com.bribetra.sdk.exception.ad.NoFillException;
import com.bribetra.sdk.exception.error.BribeTraException;
import com.bribetra.sdk.manager.CacheListener;
import com.bribetra.sdk.manager.MediationManager;
import com.bribetra.sdk.manager.loader.AdLoader;
import com.bribetra.sdk.manager.loader.FormatFilter;
import com.bribetra.sdk.manager.loader.NativeAdLoader;
import com.bribetra.sdk.mediation.AdController;
import com.bribetra.sdk.mediation.MediationAdapter;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.mediation.nativead.NativeAdAdapter;
import com.bribetra.sdk.mediation.nativead.NativeAdListener;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.ad.AdSpec;
import com.bribetra.sdk.model.ad.MediationItem;
import com.bribetra.sdk.model.ad.MediationRequest;
import com.bribetra.sdk.model.config.AdEvent;
import com.bribetra.sdk.model.config.CacheLimits;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;
import com.bribetra.sdk.util.MainThreadPoster;
import com.bribetra.sdk.resource.download.Downloader;
import com.bribetra.sdk.util.config.QueueManager;
import com.bribetra.sdk.util.log.AdLoadedLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class NativeAdBatch extends MediationManager {

    private Context context = null;
    private AdRequest adRequest = null;

    public NativeAdBatch(
        Context context,
        ConfigManager configManager,
        QueueManager queueManager,
        CacheListener cacheListener,
        RequestTracker requestTracker,
        WaterfallStrategy waterfallStrategy,
        com.bribetra.sdk.core.ad.AdLoader adLoader,
        AdapterRegistry adapterRegistry,
        FormatStatistics formatStatistics,
        NetworkManager networkManager,
        Downloader downloader,
        TimeoutManager timeoutManager,
        AdRequest adRequest
    ) {
        super(
            configManager,
            queueManager,
            cacheListener,
            requestTracker,
            waterfallStrategy,
            adLoader,
            adapterRegistry,
            formatStatistics,
            networkManager,
            downloader,
            timeoutManager
        );
        this.context = context;
        this.adRequest = adRequest;
    }

    @Override
    public final AdController createAdController(boolean isBanner, MediationAdapter adapter, Context context) {
        // The isBanner flag is not consulted; each controller is the adapter's native adapter,
        // built on the application context rather than the given one.
        return adapter.createNativeAdAdapter(context.getApplicationContext());
    }

    @Override
    public final AdFormat getAdFormat() {
        return AdFormat.NATIVE;
    }

    @Override
    public final AdLoader createAdLoader(MediationRequest request, CacheLimits cacheLimits) {
        // The format filter restricts the loader to NATIVE. The loader also receives this batch,
        // the network timeout, the native-specific timeout and maxParallelRequests from the cache
        // limits.
        AdLoader adLoader = new NativeAdLoader(
            request,
            this.adRequest,
            new FormatFilter(AdFormat.NATIVE, null),
            this.loadStrategy,
            this,
            cacheLimits.networkTimeout,
            cacheLimits.getFormatTimeout(AdFormat.NATIVE),
            cacheLimits.maxParallelRequests
        );
        adLoader.setListener(this);
        return adLoader;
    }

    @Override
    public final Context getContext() {
        return this.context;
    }

    @Override
    public final void startLoad() {
        // Starts the load controller with the AdRequest stored at construction, so the batch loads
        // for the request it was built with.
        this.loadController.load(false, null, this.adRequest);
    }

    @Override
    public final AdEvent getReadyEvent() {
        return AdEvent.IS_READY;
    }

    /**
     * Walks the mediation items in order and keeps ads until getAdCount is reached. Example:
     * with a quota of 3 and adapters returning 2 and 4 ads, it keeps 2 + 1 and destroys the other
     * 3 from the second adapter. Items past the quota are not visited.
     */
    public final List<MediationNativeAd> getNativeAds(boolean consumeAds) throws BribeTraException {
        MediationRequest request = this.getMediationRequest();
        List<MediationNativeAd> ads = new ArrayList<>();

        // Collects the adapters that contributed at least one kept ad; destroyUnused frees every
        // item's controller that is not in this set.
        Set<AdController> keptControllers = new HashSet<>();

        // Récupération des ads.
        Iterator<MediationItem> iterator = request.items.iterator();

        // The quota is checked before each item, so once getAdCount ads are kept the remaining
        // items are never asked for ads; with a count of zero, no adapter is read at all.
        while (ads.size() < this.adRequest.getAdCount() && iterator.hasNext()) {
            MediationItem mediationItem = iterator.next();
            try {
                // A controller that is not a NativeAdAdapter throws here, and the catch handles it
                // like any other network failure.
                NativeAdAdapter adapter = (NativeAdAdapter) mediationItem.controller;
                adapter.setNativeListener(this.nativeAdListener);

                List<MediationNativeAd> adaptersAds = adapter.getNativeAds();
                for (int i = 0; i < adaptersAds.size(); i++) {
                    MediationNativeAd ad = adaptersAds.get(i);
                    // The outer loop only enters an item while under quota, so the first ad of
                    // each visited adapter is kept, and any adapter that returns ads lands in
                    // keptControllers even if its later ads are destroyed.
                    if (ads.size() < this.adRequest.getAdCount()) {
                        // assigne le native mediation manager
                        ad.batch = this;
                        // Each kept ad records the network name, the per-item request and the
                        // overlay flag, which NativeAdImpressionTracker.track later reads when
                        // reporting.
                        ad.advertiser = mediationItem.getNetworkName();
                        ad.adRequest = request.getRequestFor(mediationItem);
                        ad.overlayEnabled = request.overlayEnabled;
                        ads.add(ad);

                        keptControllers.add(adapter);
                    } else {
                        ad.destroy();
                    }
                }
            } catch (Throwable e) {
                // A failure on one network is logged and reported, and the loop then moves to the
                // next item; ads already added from that adapter stay in the list.
                Logger.error("Error caught while retrieving native ad from network '%s'. Mediation will continue.", mediationItem.getNetworkName(), e);
                ErrorReporter.reportForNetworkWithExtra(
                    "NativeAdNetworkMediationManager.getNativeAds",
                    mediationItem.network,
                    AdFormat.NATIVE,
                    null,
                    e
                );
            }
        }

        //on log le show
        if (consumeAds) {
            // SHOW is logged whenever the caller consumes the ads, even when the list is empty.
            this.eventLogger.logEvent(AdEvent.SHOW, request);
        }

        // Logs.
        if (ads.size() > 0 && consumeAds) {
            // Log.
            Logger.info(new AdLoadedLog(ads).format());
        }

        // Cleaning des adapters non utilisés.
        this.destroyUnused(request, keptControllers);

        return ads;
    }

    @Override
    public final void detachController(AdController adapter) {
        if (adapter instanceof NativeAdAdapter) {
            ((NativeAdAdapter) adapter).setNativeListener((NativeAdListener) null);
        }
    }

    /**
     * This covers items never visited because the quota was met, as well as items whose adapter
     * threw before any of its ads was kept.
     */
    private void destroyUnused(MediationRequest request, Set<AdController> keptControllers) {
        for (MediationItem item : request.items) {
            if (!keptControllers.contains(item.controller)) {
                this.destroyController(item.controller);
            }
        }
    }

    @Override
    public final void onMediationFailed(MediationRequest request) {
        // After the base handling, a failed mediation is logged as a SHOW plus a SHOW failure and
        // reported to the app as a NoFillException; the cast requires the cache listener to be a
        // NativeAdEventListenerManager.
        super.onMediationFailed(request);
        this.eventLogger.logEvent(AdEvent.SHOW, request);
        this.eventLogger.logFailure(AdEvent.SHOW, request);
        ((NativeAdEventListenerManager) this.cacheListener).dispatchLoadError(false, new NoFillException());
    }

    @Override
    public final AdSpec getAdSpec() {
        return null;
    }

    @Override
    public final void release() {
    }

    /**
     * Receives clicks from the adapters that getNativeAds wired up; the cast below assumes the
     * clicked ad is a MediationNativeAd.
     */
    private NativeAdListener nativeAdListener = new NativeAdListener() {

        @Override
        public final void onNativeAdClicked(com.bribetra.sdk.NativeAd nativeAd) {
            try {
                NativeAdEventListenerManager listenerManager = (NativeAdEventListenerManager)NativeAdBatch.this.cacheListener;
                final MediationNativeAd mediationNativeAd = (MediationNativeAd)nativeAd;

                MainThreadPoster.post(listenerManager.callback, new NativeAdCallback(listenerManager, nativeAd));

                // When the ad is already destroyed, a null target is posted in place of its
                // destroy listener.
                MediationNativeAd.DestroyListener destroyListener = null;
                if (!mediationNativeAd.destroyed) {
                    destroyListener = mediationNativeAd.destroyListener;
                }
                MainThreadPoster.postTagged(
                        "NativeAdEventListenerManager.onNativeAdClicked",
                        destroyListener,
                        new DestroyedCallback(listenerManager, nativeAd)
                );

                // The click is reported against the adapter that served this ad; any throw in this
                // handler is logged and reported rather than passed back to the network adapter.
                NativeAdBatch.this.adEventTracker.reportClick(mediationNativeAd.adapter, false);
            } catch (Throwable t) {
                Logger.error("NativeAdNetworkMediationManager#NativeAdMediationEventListener.onAdClicked", t);
                ErrorReporter.reportWithExtra(
                        "NativeAdNetworkMediationManager#NativeAdMediationEventListener.onAdClicked",
                        AdFormat.NATIVE,
                        null,
                        t
                );
            }
        }
    };
}
