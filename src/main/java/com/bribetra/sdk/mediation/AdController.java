/*
 * Contract shared by every ad unit type of a mediation adapter: wiring an event listener and a
 * load callback, initialization and JSON configuration that can throw typed exceptions, showing
 * with a readiness check, and teardown through destroy.
 */
package com.bribetra.sdk.mediation;

import com.bribetra.sdk.exception.adapter.ConfigException;
import com.bribetra.sdk.exception.adapter.InitializationException;
import com.bribetra.sdk.exception.adapter.ShowException;
import com.bribetra.sdk.model.ad.AdUnit;

import org.json.JSONObject;

/**
 * Controller d'un ad unit
 */
public interface AdController {

    // instance
    MediationAdapter getMediationAdapter();
    void setListener(AdEventListener listener);
    void setLoadCallback(AdLoadCallback loadCallback);

    // config
    void initialize() throws InitializationException;
    void configure(JSONObject config) throws ConfigException;
    boolean supportsRequest(AdUnit adUnit);
    AdapterMetadata getMetadata();

    // show
    void showAd() throws ShowException;
    boolean isReady();

    // clean up
    void destroy();

}
