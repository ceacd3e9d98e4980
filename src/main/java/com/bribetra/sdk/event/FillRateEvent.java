/*
 * Describes one placement's request for an ad and queues it as JSON under "events/fill_rate". The
 * caller sets the fields before send().
 */
package com.bribetra.sdk.event;

import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.ad.PlacementInfo;
import com.bribetra.sdk.model.config.AdPlacement;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.config.QueueManager;

import org.json.JSONObject;

/**
 * A placement asked for an ad; send() reports it to the SDK's backend.
 */
public class FillRateEvent {

    public AdFormat adFormat;
    public PlacementInfo placementInfo;
    public boolean prebidEnabled;
    public AdPlacement placement;

    public void send() {
        try {
            JSONObject event = new JSONObject();
            event.put("format", adFormat == null ? null : adFormat.key);
            // Here "placementId" comes from placementInfo and "placement" holds the placement's
            // name. In ClickEvent, "placement" holds placementInfo's id instead.
            event.put("placementId", placementInfo == null ? null : placementInfo.placementId);
            event.put("prebid", prebidEnabled);
            event.put("placement", placement == null ? null : placement.name);
            QueueManager.getInstance().add("events/fill_rate", event);
        } catch (Throwable t) {
            // Failures are reported with the format, not thrown.
            ErrorReporter.report("FillRateEvent.send", adFormat, t);
        }
    }
}
