/*
 * Sends fill-rate and loading-status events for an ad placement, and lets ReportThrottler decide
 * from the current config whether each report goes out. Both methods register the report with the
 * throttler after the check, whether or not an event was sent. The ad format and placementInfo
 * come from the shared AdEventTracker.
 */
package com.bribetra.sdk.notification;

import com.bribetra.sdk.event.FillRateEvent;
import com.bribetra.sdk.event.LoadingStatusEvent;
import com.bribetra.sdk.model.ReportType;
import com.bribetra.sdk.model.ad.AdUnit;
import com.bribetra.sdk.model.ad.NetworkOption;
import com.bribetra.sdk.model.config.AdPlacement;
import com.bribetra.sdk.notification.loading.LoadingState;
import com.bribetra.sdk.notification.loading.NetworkLoadingStatus;
import com.bribetra.sdk.util.ReportThrottler;

import java.util.HashMap;
import java.util.Map;

public final class EventReporter {

    //region Fields

    private ConfigManager configManager;
    private AdEventTracker eventTracker;
    private ReportThrottler reporter;

    //endregion

    //region Constructor

    public EventReporter(ConfigManager configManager, AdEventTracker eventTracker) {
        this.configManager = configManager;
        this.eventTracker = eventTracker;
        this.reporter = ReportThrottler.getInstance();
    }

    //endregion

    //region Implementation

    public final void reportFillRate(AdPlacement placement, AdUnit adUnit) {

        // The config is read with disabled and paused both allowed, so shouldReport still receives
        // it in those states; it may be null.
        if (this.reporter.shouldReport(this.configManager.getConfig(true, true),
                ReportType.FillRate, placement)) {

            FillRateEvent event = new FillRateEvent();
            event.adFormat = this.eventTracker.adFormat;
            event.placementInfo = this.eventTracker.placementInfo;
            event.prebidEnabled = adUnit.prebidEnabled;
            event.placement = placement;
            event.send();
        }

        // This registration happens even when shouldReport said no.
        this.reporter.register(ReportType.FillRate, placement);

    }

    public final void reportLoadingStatus(AdPlacement placement, AdUnit adUnit) {

        if (this.reporter.shouldReport(this.configManager.getConfig(true, true),
                ReportType.LoadingStatus, placement)) {

            Map<String, NetworkLoadingStatus> loadingStatus = new HashMap<>();

            LoadingStatusEvent event = new LoadingStatusEvent();
            event.adFormat = this.eventTracker.adFormat;
            event.placementInfo = this.eventTracker.placementInfo;
            event.placement = placement;
            event.adUnit = adUnit;
            event.prebidEnabled = adUnit.prebidEnabled;

            // When the unit has a tracker, its statuses are used as they are. Otherwise every
            // network of the unit is listed as WAITING, keyed by its name, so two networks without
            // a tracker give two WAITING entries, and networks that share a name keep only the
            // last one.
            if (adUnit.loadingTracker != null) {
                loadingStatus = adUnit.loadingTracker.getLoadingStatuses();
            } else {
                for (NetworkOption network : adUnit.networks) {
                    NetworkLoadingStatus networkStatus = new NetworkLoadingStatus(network);
                    networkStatus.setState(LoadingState.WAITING);
                    loadingStatus.put(network.name, networkStatus);
                }
            }

            event.loadingStatuses = loadingStatus;
            event.send();
        }

        // This registration happens even when shouldReport said no.
        this.reporter.register(ReportType.LoadingStatus, placement);
    }


    //endregion

}
