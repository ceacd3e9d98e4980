/*
 * Base of a format's mediation run. The constructor keeps the collaborators, builds the format's
 * event tracker and registers itself with loadController. runRequest stores the request and gives
 * each item a controller through the subclass's createAdController. It then starts the loader that
 * createAdLoader returns. The loader ends the run with onMediationSucceeded or onMediationFailed.
 * onMediationSucceeded logs the ready event and tells cacheListener. onMediationFailed logs the
 * failure and destroys every controller. Subclasses supply the format, context, loader and
 * controller kinds.
 */
package com.bribetra.sdk.manager;

import android.content.Context;

import com.bribetra.sdk.core.ad.AdLoader;
import com.bribetra.sdk.core.ad.FormatStatistics;
import com.bribetra.sdk.core.ad.NetworkManager;
import com.bribetra.sdk.core.ad.RequestTracker;
import com.bribetra.sdk.core.ad.TimeoutManager;
import com.bribetra.sdk.core.ad.adapter.AdapterRegistry;
import com.bribetra.sdk.core.ad.waterfall.strategy.WaterfallStrategy;
import com.bribetra.sdk.exception.ad.NoFillException;
import com.bribetra.sdk.exception.error.BribeTraException;
import com.bribetra.sdk.mediation.AdController;
import com.bribetra.sdk.mediation.MediationAdapter;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.ad.AdSpec;
import com.bribetra.sdk.model.ad.MediationItem;
import com.bribetra.sdk.model.ad.MediationRequest;
import com.bribetra.sdk.model.config.AdEvent;
import com.bribetra.sdk.model.config.CacheLimits;
import com.bribetra.sdk.notification.AdEventTracker;
import com.bribetra.sdk.notification.ConfigManager;
import com.bribetra.sdk.resource.download.Downloader;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;
import com.bribetra.sdk.util.config.QueueManager;

/**
 * Runs one load of an ad format across the networks of its ad unit: loadController builds the
 * mediation request, each network's adapter gives a controller, and the format's loader runs them.
 * The outcome goes to cacheListener.
 */
public abstract class MediationManager {

    protected final ConfigManager configManager;
    protected final QueueManager queueManager;
    public final CacheListener cacheListener;
    protected final RequestTracker requestTracker;
    protected final WaterfallStrategy loadStrategy;
    protected final AdLoader loadController;
    protected final AdapterRegistry adapterRegistry;
    protected final FormatStatistics eventLogger;
    protected final NetworkManager networkManager;
    protected final Downloader downloader;
    public final TimeoutManager timeoutManager;
    public final AdEventTracker adEventTracker;

    /**
     * The request of the latest runRequest; null until the first one.
     */
    private MediationRequest mediationRequest = null;

    public MediationManager(ConfigManager configManager, QueueManager queueManager, CacheListener cacheListener,
                            RequestTracker requestTracker, WaterfallStrategy loadStrategy, AdLoader loadController,
                            AdapterRegistry adapterRegistry, FormatStatistics eventLogger, NetworkManager networkManager,
                            Downloader downloader, TimeoutManager timeoutManager) {
        this.configManager = configManager;
        this.queueManager = queueManager;
        this.cacheListener = cacheListener;
        this.requestTracker = requestTracker;
        this.loadStrategy = loadStrategy;
        this.loadController = loadController;
        this.adapterRegistry = adapterRegistry;
        this.eventLogger = eventLogger;
        this.networkManager = networkManager;
        this.downloader = downloader;
        this.timeoutManager = timeoutManager;
        // getAdFormat is abstract and is called here, during construction, so a subclass's own
        // fields are not yet set when it runs.
        this.adEventTracker = new AdEventTracker(this.getAdFormat());
        // Lets the core loader call back into this manager.
        this.loadController.setManager(this);
    }

    public abstract AdController createAdController(boolean isBanner, MediationAdapter adapter, Context context);

    public abstract AdFormat getAdFormat();

    public abstract com.bribetra.sdk.manager.loader.AdLoader createAdLoader(MediationRequest request, CacheLimits cacheLimits);

    public abstract Context getContext();

    public abstract void startLoad();

    public abstract AdEvent getReadyEvent();

    public abstract void detachController(AdController controller);

    public abstract AdSpec getAdSpec();

    public abstract void release();

    /**
     * Gives each item a controller from its network's adapter, then runs the loader. An item whose
     * adapter is missing keeps no controller, and the loader skips it.
     */
    public final void runRequest(MediationRequest request, CacheLimits cacheLimits) {
        // Stored before any controller is made, so getMediationRequest returns this request even
        // if controller creation throws.
        this.mediationRequest = request;
        this.eventLogger.logEvent(AdEvent.LOAD, request);
        for (MediationItem item : request.items) {
            MediationAdapter adapter = this.adapterRegistry.get(this.getContext(), item.option);
            if (adapter == null) {
                continue;
            }
            try {
                // isBanner is always false here. A throw is logged and reported, the item's
                // controller is left as it was, and the loop moves on.
                item.controller = this.createAdController(false, adapter, this.getContext());
            } catch (Throwable t) {
                Logger.error("Cannot create controller for network '%s'.", item.network, t);
                ErrorReporter.reportForNetwork("MediationManager.runRequest", item.network, this.getAdFormat(), t);
            }
        }
        // The loader starts only after every item has been tried, so it sees the final set of
        // controllers.
        this.createAdLoader(request, cacheLimits).start();
    }

    /**
     * At least one network of the request has ads.
     */
    public void onMediationSucceeded(MediationRequest request) {
        this.eventLogger.logEvent(this.getReadyEvent(), request);
        // Passes true: these ads come from this mediation run.
        this.cacheListener.onCached(true);
    }

    /**
     * No network of the request has an ad; their controllers are destroyed.
     */
    public void onMediationFailed(MediationRequest request) {
        this.eventLogger.logFailure(AdEvent.LOAD, request);
        // Every item's controller is destroyed, including those that loaded; null ones are skipped
        // by destroyController.
        for (MediationItem item : request.items) {
            this.destroyController(item.controller);
        }
    }

    /**
     * The request of the last load; fails with NoFillException before any load.
     */
    public MediationRequest getMediationRequest() throws BribeTraException {
        if (this.mediationRequest == null) {
            // The caller sees no fill instead of a null request.
            throw new NoFillException();
        }
        return this.mediationRequest;
    }

    /**
     * A null controller is ignored.
     */
    public void destroyController(AdController controller) {
        if (controller != null) {
            // The subclass drops the controller before it is destroyed.
            this.detachController(controller);
            controller.destroy();
        }
    }
}
