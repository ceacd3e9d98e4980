/*
 * Contract for persisting one CacheLimits config: save replaces it, load reads it back, clear
 * removes it.
 */
package com.bribetra.sdk.notification.config.storage;

import com.bribetra.sdk.model.config.CacheLimits;

/**
 * Where the SDK config is kept between runs.
 */
public interface ConfigStorage {

    /**
     * Null when nothing is stored.
     */
    CacheLimits load();

    void save(CacheLimits config);

    void clear();
}
