/*
 * Holds per-network loading statuses keyed by network name, guarded by the instance lock.
 */
package com.bribetra.sdk.notification.loading;

import java.util.HashMap;
import java.util.Map;

/**
 * Loading states of an ad unit's networks, by network name.
 */
public class LoadingTracker {

    private final Map<String, NetworkLoadingStatus> statuses = new HashMap<>();

    public synchronized Map<String, NetworkLoadingStatus> getLoadingStatuses() {
        // Returns a copy so callers can iterate without the lock; the status objects inside are
        // shared, not copied.
        return new HashMap<>(this.statuses);
    }
}
