/*
 * Singleton that returns a new random UUID string on each call, used as a mediation request id; it
 * keeps no state.
 */
package com.bribetra.sdk.core.ad;

import java.util.UUID;

/**
 * Gives each mediation request its id.
 */
public final class RequestTracker {

    private static RequestTracker instance = null;

    private RequestTracker() {
    }

    public static synchronized RequestTracker getInstance() {
        if (instance == null) {
            instance = new RequestTracker();
        }
        return instance;
    }

    public String newRequestId() {
        return UUID.randomUUID().toString();
    }
}
