/*
 * Adapter config for this network. AdapterConfig parses the shared part, and titleMode picks how
 * an ad's advertiser name and headline fill the title and body.
 */
package com.bribetra.sdk.facebook;

import com.bribetra.sdk.exception.adapter.ConfigParseException;
import com.bribetra.sdk.mediation.AdapterConfig;

import org.json.JSONObject;

/**
 * Config of this network's adapter: the common adapter config, and how an ad's texts fill the
 * title and body.
 */
public class FacebookConfig extends AdapterConfig {

    public enum TitleMode {
        ADVERTISER_NAME,
        HEADLINE,
        ADVERTISER_NAME_AND_HEADLINE,
        ADVERTISER_NAME_AND_HEADLINE_IN_BODY
    }

    /**
     * Field initializers run after super(json) returns, so every new config starts as HEADLINE,
     * whatever the parent constructor did.
     */
    public TitleMode titleMode = TitleMode.HEADLINE;

    public FacebookConfig(JSONObject json) throws ConfigParseException {
        super(json);
    }

    @Override
    protected String getName() {
        return "Facebook";
    }
}
