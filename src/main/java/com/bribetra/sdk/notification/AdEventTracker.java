/*
 * Sends impression and click events for one ad format, filled from its placementInfo, but only
 * when the ad network's controller metadata does not already handle that event. placementInfo is
 * assigned from outside and copied into each event at send time, so events sent before it is set
 * carry null.
 */
package com.bribetra.sdk.notification;

import com.bribetra.sdk.event.ClickEvent;
import com.bribetra.sdk.event.ImpressionEvent;
import com.bribetra.sdk.mediation.AdController;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.ad.AdUnit;
import com.bribetra.sdk.model.ad.PlacementInfo;
import com.bribetra.sdk.model.ad.TrackingEvent;
import com.bribetra.sdk.model.request.RequestContext;

import org.json.JSONObject;

public final class AdEventTracker {

    //region Fields

    public AdFormat adFormat;
    /**
     * Read at send time, so a change affects only events sent afterwards.
     */
    public PlacementInfo placementInfo;

    //endregion

    //region Constructor

    public AdEventTracker(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    //endregion

    //region Implementation

    public final void reportImpression(AdUnit adUnit, AdController adController,
                                       RequestContext adRequirements, JSONObject extra) {
        // A shortcut that takes both flags from the ad unit.
        this.reportImpressionIfNeeded(adUnit.prebidEnabled, adUnit.otbEnabled, adController, adRequirements, extra);
    }

    public final void reportImpressionIfNeeded(boolean adUnitPrebidEnabled, boolean otbEnabled, AdController adController,
                                               RequestContext adRequirements, JSONObject extra) {

        // When the metadata handles IMPRESSION, the network tracks impressions itself and nothing
        // is sent from here.
        if (!adController.getMetadata().handles(TrackingEvent.IMPRESSION)) {
            String placementId = adController.getMetadata().getPlacementId();
            this.sendImpression(adUnitPrebidEnabled, otbEnabled, placementId, adRequirements, extra);
        }

    }

    private void sendImpression(boolean adUnitPrebidEnabled, boolean otbEnabled, String placementId,
                                RequestContext adRequirements, JSONObject extra) {
        ImpressionEvent event = new ImpressionEvent();

        event.adFormat = this.adFormat;
        event.placementInfo = this.placementInfo;
        event.prebidEnabled = adUnitPrebidEnabled;
        event.otbEnabled = otbEnabled;
        event.placementId = placementId;
        event.extra = extra;

        event.requestContext = adRequirements;
        // Every impression sent from here is marked valid and has no details.
        event.details = null;
        event.valid = true;
        event.send();
    }


    /**
     * Follows the same rule as impressions, checked against CLICK; unlike impressions, no prebid
     * flag, request context or extra data is attached.
     */
    public final void reportClick(AdController adController, boolean otbEnabled) {

        if (!adController.getMetadata().handles(TrackingEvent.CLICK)) {
            String placementId = adController.getMetadata().getPlacementId();

            ClickEvent event = new ClickEvent();

            event.adFormat = this.adFormat;
            event.placementInfo = this.placementInfo;
            event.otbEnabled = otbEnabled;
            event.placementId = placementId;
            event.details = null;
            event.send();
        }
    }

    //endregion

}
