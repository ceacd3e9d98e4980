/*
 * Runs one load for a MediationManager. It initialises the config and reports a failure to the
 * manager's cacheListener when the device is offline or has no config. Otherwise it builds a
 * MediationRequest with a new id, adds items in the NetworkSelector's order and passes the request
 * to runRequest. setManager must be called before load, because load reads the manager's context
 * and listener and calls its runRequest.
 */
package com.bribetra.sdk.core.ad;

import android.app.Activity;
import android.content.Context;

import com.bribetra.sdk.AdRequest;
import com.bribetra.sdk.exception.ad.NoFillException;
import com.bribetra.sdk.exception.requirement.NetworkUnavailableException;
import com.bribetra.sdk.manager.MediationManager;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.ad.MediationItem;
import com.bribetra.sdk.model.ad.MediationRequest;
import com.bribetra.sdk.model.ad.NetworkOption;
import com.bribetra.sdk.model.config.CacheLimits;
import com.bribetra.sdk.notification.ConfigManager;
import com.bribetra.sdk.resource.download.Downloader;

/**
 * Starts the loads of one mediation manager: makes sure a config is there, builds the mediation
 * request from the networks the selector picks and hands it to the manager.
 */
public class AdLoader {

    private final AdFormat adFormat;
    private final ConfigManager configManager;
    private final NetworkSelector networkSelector;
    private final NetworkManager networkManager;
    private final RequestTracker requestTracker;
    private final Downloader downloader;
    /**
     * Null until setManager is called; load dereferences it, so calling load first throws a
     * NullPointerException.
     */
    private MediationManager manager = null;

    public AdLoader(AdFormat adFormat, ConfigManager configManager, NetworkSelector networkSelector, NetworkManager networkManager, RequestTracker requestTracker, Downloader downloader) {
        this.adFormat = adFormat;
        this.configManager = configManager;
        this.networkSelector = networkSelector;
        this.networkManager = networkManager;
        this.requestTracker = requestTracker;
        this.downloader = downloader;
    }

    public void setManager(MediationManager manager) {
        this.manager = manager;
    }

    /**
     * forceReload fetches the config again first. The activity is for formats shown full screen;
     * native loads pass null.
     */
    public void load(boolean forceReload, Activity activity, AdRequest adRequest) {
        // Native loads pass a null activity and use the manager's context instead.
        Context context = activity != null ? activity : this.manager.getContext();

        // Initialisation runs before the config is read, and forceReload is passed through to it.
        ConfigManager.init(context, forceReload);
        CacheLimits config = this.configManager.getConfig(false, false);

        // Connectivity is checked before the config, so an offline device reports
        // NetworkUnavailableException even when no config is present.
        if (!this.networkManager.isConnected(context)) {
            this.manager.cacheListener.onLoadFailed(false, new NetworkUnavailableException());
            return;
        }
        if (config == null) {
            this.manager.cacheListener.onLoadFailed(false, new NoFillException());
            return;
        }

        MediationRequest request = new MediationRequest(this.requestTracker.newRequestId(), this.adFormat);
        // The selector reads the config again and returns its networks in waterfall order. An
        // empty selection still reaches runRequest, with no items.
        for (NetworkOption network : this.networkSelector.select()) {
            request.items.add(new MediationItem(network));
        }
        this.manager.runRequest(request, config);
    }
}
