/*
 * Holds the server config with its defaults, and resolves per-format settings by AdFormat.key. The
 * pool count fields stay 0 unless the server sets them; 0 or below means "use the default", which
 * only the static getters apply, so read those counts through the getters rather than the fields.
 */
package com.bribetra.sdk.model.config;

import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.ad.AdUnit;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK config sent by the config server: cache and loading limits, and the ad units. Fields the
 * server leaves out keep the defaults below.
 */
public class CacheLimits {

    /**
     * Defaults the static getters return when a count is missing, zero or negative.
     */
    private static final int DEFAULT_INITIAL_COUNT = 3;
    private static final int DEFAULT_CACHE_COUNT = 3;
    private static final int DEFAULT_MAX_COUNT = 6;

    public boolean disabled = false;
    public boolean paused = false;
    /**
     * Version of the config; a newer one replaces an older one.
     */
    public long timestamp = 0;

    // Resource cache
    public int cacheMode = 0;
    /**
     * Age and size limits of one cached resource, 0 for none.
     */
    public long cacheMaxAge = 0;
    /**
     * Also 0 for no limit.
     */
    public long cacheMaxSize = 0;
    /**
     * Size limit of the whole disk cache.
     */
    public long maxCacheSize = 100 * 1024 * 1024;

    // Loading
    public long networkTimeout = 10000;
    /**
     * Upper bound on network loads running at the same time.
     */
    public int maxParallelRequests = 2;
    /**
     * Keyed by AdFormat.key; a format missing here uses networkTimeout.
     */
    public Map<String, Long> formatTimeouts = new HashMap<>();
    /**
     * 0 means unset; the static getters substitute the defaults above.
     */
    public int initialCount = 0;
    public int cacheCount = 0;
    public int maxCount = 0;

    // Reporting
    public boolean reportErrors = false;
    public boolean debugMenu = false;

    public Map<String, AdUnit> adUnits = new HashMap<>();

    /**
     * Falls back to networkTimeout for a format without its own timeout.
     */
    public long getFormatTimeout(AdFormat format) {
        Long timeout = this.formatTimeouts.get(format.key);
        // E.g. formatTimeouts {"rewarded": 30000} gives REWARDED 30000 and NATIVE the
        // networkTimeout of 10000.
        return timeout != null ? timeout : this.networkTimeout;
    }

    /**
     * Null when the format has no ad unit.
     */
    public AdUnit getAdUnit(AdFormat format) {
        return this.adUnits.get(format.key);
    }

    // The pool limits accept a null config and fall back to non-zero defaults.

    public static int getInitialCount(CacheLimits limits) {
        // E.g. a null config or initialCount 0 gives 3, initialCount 5 gives 5.
        return limits != null && limits.initialCount > 0 ? limits.initialCount : DEFAULT_INITIAL_COUNT;
    }

    public static int getCacheCount(CacheLimits limits) {
        return limits != null && limits.cacheCount > 0 ? limits.cacheCount : DEFAULT_CACHE_COUNT;
    }

    public static int getMaxCount(CacheLimits limits) {
        // E.g. maxCount -1 gives 6.
        return limits != null && limits.maxCount > 0 ? limits.maxCount : DEFAULT_MAX_COUNT;
    }
}
