/*
 * Keeps the last send time of each pair of report type and placement in memory. shouldReport reads
 * it and register stamps it, both under the singleton's lock, and the map starts empty with each
 * process.
 */
package com.bribetra.sdk.util;

import com.bribetra.sdk.model.ReportType;
import com.bribetra.sdk.model.config.AdPlacement;
import com.bribetra.sdk.model.config.CacheLimits;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets each kind of report go out at most once an hour per placement, and none while the config is
 * missing or disabled.
 */
public final class ReportThrottler {

    private static final long INTERVAL = 60 * 60 * 1000;
    private static ReportThrottler instance = null;

    private final Map<String, Long> lastReports = new HashMap<>();

    private ReportThrottler() {
    }

    public static synchronized ReportThrottler getInstance() {
        if (instance == null) {
            instance = new ReportThrottler();
        }
        return instance;
    }

    public synchronized boolean shouldReport(CacheLimits config, ReportType type, AdPlacement placement) {
        if (config == null || config.disabled) {
            return false;
        }
        // The key joins the type and the placement name, such as "TYPE/name". A null placement
        // gives "TYPE/null", which all null placements share.
        Long last = this.lastReports.get(keyOf(type, placement));
        // A pair that was never registered may report at once. Otherwise a full hour must pass:
        // registered at time t, it is allowed again from t + 3,600,000 ms.
        return last == null || System.currentTimeMillis() - last >= INTERVAL;
    }

    public synchronized void register(ReportType type, AdPlacement placement) {
        // shouldReport never registers by itself; callers must call register after sending, or the
        // same pair keeps passing.
        this.lastReports.put(keyOf(type, placement), System.currentTimeMillis());
    }

    private static String keyOf(ReportType type, AdPlacement placement) {
        return type + "/" + (placement == null ? null : placement.name);
    }
}
