/*
 * Keeps one statistics object per ad format, created lazily in an EnumMap. Each object counts
 * events and failures per AdEvent and logs each one with the request id. All access is
 * synchronized: the class lock guards the instance map, and each instance's lock guards its
 * counters.
 */
package com.bribetra.sdk.core.ad;

import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.ad.MediationRequest;
import com.bribetra.sdk.model.config.AdEvent;
import com.bribetra.sdk.util.Logger;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts, per ad format, the events of its requests and their failures.
 */
public final class FormatStatistics {

    /**
     * Filled on demand by getInstance. Entries are never removed, so each format keeps one object
     * for the life of the process.
     */
    private static final Map<AdFormat, FormatStatistics> instances = new EnumMap<>(AdFormat.class);

    private final AdFormat adFormat;
    private final Map<AdEvent, Integer> events = new HashMap<>();
    private final Map<AdEvent, Integer> failures = new HashMap<>();

    private FormatStatistics(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public static synchronized FormatStatistics getInstance(AdFormat adFormat) {
        FormatStatistics statistics = instances.get(adFormat);
        if (statistics == null) {
            statistics = new FormatStatistics(adFormat);
            instances.put(adFormat, statistics);
        }
        return statistics;
    }

    public synchronized void logEvent(AdEvent event, MediationRequest request) {
        // A missing count reads as 0, so the first logEvent of an event stores 1 and the third
        // stores 3.
        this.events.put(event, this.getEventCount(event) + 1);
        // request must not be null, because its id goes into the log line.
        Logger.debug(this.adFormat.key + " " + event + " (request " + request.id + ")");
    }

    public synchronized void logFailure(AdEvent event, MediationRequest request) {
        this.failures.put(event, this.getFailureCount(event) + 1);
        Logger.debug(this.adFormat.key + " " + event + " failed (request " + request.id + ")");
    }

    /**
     * Called while the instance lock is already held; the re-entrant lock lets this synchronized
     * getter run.
     */
    private synchronized int getEventCount(AdEvent event) {
        Integer count = this.events.get(event);
        return count == null ? 0 : count;
    }

    private synchronized int getFailureCount(AdEvent event) {
        Integer count = this.failures.get(event);
        return count == null ? 0 : count;
    }
}
