package com.bribetra.sdk.nativead.pool;

import java.util.Collection;
import java.util.List;

public interface AdPositioner {

    /**
     * Sets position on each new ad; waitingAds are the slots already queued.
     */
    void assignPositions(int loadedCount, Collection<PooledNativeAd> waitingAds, List<PooledNativeAd> newAds);
}
