/*
 * Holds what one controller load needs: the network config, the placement id, and the tracking
 * events the network reports on its own. Callers use handles() to decide whether the SDK should
 * skip reporting an event.
 */
package com.bribetra.sdk.mediation;

import com.bribetra.sdk.model.ad.TrackingEvent;

import java.util.Arrays;
import java.util.List;

/**
 * What a controller loads with: its network's config and placement, and the events the network
 * reports to the SDK's backend by itself.
 */
public class AdapterMetadata {

    private final AdapterConfig config;
    private final String placementId;
    private final List<TrackingEvent> handledEvents;

    public AdapterMetadata(AdapterConfig config, String placementId, TrackingEvent... handledEvents) {
        this.config = config;
        this.placementId = placementId;
        // Wraps the varargs array as a fixed-size list; with no events given the list is empty and
        // handles() is always false.
        this.handledEvents = Arrays.asList(handledEvents);
    }

    public AdapterConfig getConfig() {
        return this.config;
    }

    public String getPlacementId() {
        return this.placementId;
    }

    public boolean handles(TrackingEvent event) {
        return this.handledEvents.contains(event);
    }
}
