/*
 * Describes one ad click in public fields filled by the caller. send() turns them into a JSON
 * object and queues it under "events/click".
 */
package com.bribetra.sdk.event;

import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.ad.PlacementInfo;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.config.QueueManager;

import org.json.JSONObject;

/**
 * An ad was clicked; send() reports it to the SDK's backend.
 */
public class ClickEvent {

    public AdFormat adFormat;
    public PlacementInfo placementInfo;
    public boolean otbEnabled;
    public String placementId;
    public String details;

    public void send() {
        try {
            JSONObject event = new JSONObject();
            // org.json's put drops the key when the value is null, so a missing format or
            // placementInfo leaves that key out instead of failing.
            event.put("format", adFormat == null ? null : adFormat.key);
            event.put("placement", placementInfo == null ? null : placementInfo.placementId);
            event.put("otb", otbEnabled);
            event.put("placementId", placementId);
            event.put("details", details);
            // Any error, from building the JSON or from the queue, is reported with the format and
            // not rethrown.
            QueueManager.getInstance().add("events/click", event);
        } catch (Throwable t) {
            ErrorReporter.report("ClickEvent.send", adFormat, t);
        }
    }
}
