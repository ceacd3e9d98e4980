/*
 * Told how a mediation manager's load ends; MediationManager calls onCached with true after a run
 * in which a network had ads.
 */
package com.bribetra.sdk.manager;

import com.bribetra.sdk.exception.error.BribeTraException;

/**
 * Hears how a mediation manager's load ends: ads cached, or an error.
 */
public interface CacheListener {

    /**
     * False once the user's callback has been taken.
     */
    boolean hasCallback();

    void onCached(boolean fromMediation);

    void onLoadFailed(boolean fromMediation, BribeTraException error);

    void dispatchLoadError(boolean fromMediation, BribeTraException error);
}
