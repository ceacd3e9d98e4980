/*
 * Reads, from a network params JSON object, the placement id that a controller loads from.
 */
package com.bribetra.sdk.facebook;

import com.bribetra.sdk.exception.adapter.ConfigException;

import org.json.JSONObject;

/**
 * The network placement a controller loads from.
 */
public class FacebookNetworkParams {

    public final String placementId;

    /**
     * Throws when the params have no placement id.
     */
    public FacebookNetworkParams(JSONObject params) throws ConfigException {
        // A missing key gives null, which throws below, so a built params object always has a
        // placementId.
        this.placementId = params.optString("placementId", null);
        if (this.placementId == null) {
            throw new ConfigException("Network params have no placementId.");
        }
    }
}
