/*
 * Groups the items loaded for one format under one request id; getRequestFor() tags each network's
 * events.
 */
package com.bribetra.sdk.model.ad;

import com.bribetra.sdk.model.request.RequestContext;

import java.util.ArrayList;
import java.util.List;

/**
 * One load of an ad format across its networks.
 */
public class MediationRequest {

    public final String id;
    public final AdFormat adFormat;
    public final List<MediationItem> items = new ArrayList<>();
    public boolean overlayEnabled = false;

    public MediationRequest(String id, AdFormat adFormat) {
        this.id = id;
        this.adFormat = adFormat;
    }

    public RequestContext getRequestFor(MediationItem item) {
        // Returns a new context on every call, combining the request's id and format with the
        // item's network.
        return new RequestContext(this.id, this.adFormat, item.network);
    }
}
