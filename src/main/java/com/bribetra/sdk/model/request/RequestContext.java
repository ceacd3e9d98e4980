/*
 * Immutable tag naming the request, format and network that produced an ad.
 */
package com.bribetra.sdk.model.request;

import com.bribetra.sdk.model.ad.AdFormat;

/**
 * Which request, format and network an ad came from; sent along with its events.
 */
public class RequestContext {

    public final String requestId;
    public final AdFormat adFormat;
    public final String network;

    public RequestContext(String requestId, AdFormat adFormat, String network) {
        this.requestId = requestId;
        this.adFormat = adFormat;
        this.network = network;
    }
}
