/*
 * Describes one ad impression, including the request and network it came from, and queues it as
 * JSON under "events/impression" when send() is called.
 */
package com.bribetra.sdk.event;

import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.ad.PlacementInfo;
import com.bribetra.sdk.model.request.RequestContext;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.config.QueueManager;

import org.json.JSONObject;

/**
 * An ad was seen; send() reports it to the SDK's backend.
 */
public class ImpressionEvent {

    public AdFormat adFormat;
    public PlacementInfo placementInfo;
    public boolean prebidEnabled;
    public boolean otbEnabled;
    public String placementId;
    public JSONObject extra;
    public RequestContext requestContext;
    public String details;
    public boolean valid;

    public void send() {
        try {
            JSONObject event = new JSONObject();
            event.put("format", adFormat == null ? null : adFormat.key);
            event.put("placement", placementInfo == null ? null : placementInfo.placementId);
            event.put("prebid", prebidEnabled);
            event.put("otb", otbEnabled);
            event.put("placementId", placementId);
            // extra is added as a nested object. A null extra or placementId leaves its key out.
            event.put("extra", extra);
            // The request id and network both come from requestContext; without one, both keys are
            // left out.
            event.put("request", requestContext == null ? null : requestContext.requestId);
            event.put("network", requestContext == null ? null : requestContext.network);
            event.put("details", details);
            event.put("valid", valid);
            // Any error here, including from the queue, is reported instead of thrown.
            QueueManager.getInstance().add("events/impression", event);
        } catch (Throwable t) {
            ErrorReporter.report("ImpressionEvent.send", adFormat, t);
        }
    }
}
