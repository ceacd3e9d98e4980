/*
 * Reports the loading state of each network for one placement as JSON under
 * "events/loading_status". The caller fills the public fields, with loadingStatuses keyed by
 * network, before calling send().
 */
package com.bribetra.sdk.event;

import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.ad.AdUnit;
import com.bribetra.sdk.model.ad.PlacementInfo;
import com.bribetra.sdk.model.config.AdPlacement;
import com.bribetra.sdk.notification.loading.NetworkLoadingStatus;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.config.QueueManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * Where each network of a placement stands in its load; send() reports it to the SDK's backend.
 */
public class LoadingStatusEvent {

    public AdFormat adFormat;
    public PlacementInfo placementInfo;
    public boolean prebidEnabled;
    public AdPlacement placement;
    public AdUnit adUnit;
    /**
     * Must not be null and must hold no null values. Either one throws inside send, which then
     * queues nothing.
     */
    public Map<String, NetworkLoadingStatus> loadingStatuses;

    public void send() {
        try {
            JSONObject statuses = new JSONObject();
            // The statuses object is built first, with one key per map entry holding only that
            // entry's state, so an error here stops the event before it is queued.
            for (Map.Entry<String, NetworkLoadingStatus> entry : loadingStatuses.entrySet()) {
                statuses.put(entry.getKey(), entry.getValue().state);
            }
            JSONObject event = new JSONObject();
            event.put("format", adFormat == null ? null : adFormat.key);
            event.put("placementId", placementInfo == null ? null : placementInfo.placementId);
            event.put("prebid", prebidEnabled);
            event.put("placement", placement == null ? null : placement.name);
            // The per-network object is nested under "networks".
            event.put("networks", statuses);
            QueueManager.getInstance().add("events/loading_status", event);
        } catch (Throwable t) {
            ErrorReporter.report("LoadingStatusEvent.send", adFormat, t);
        }
    }
}
