package com.bribetra.sdk.nativead.pool;

import java.util.Collection;
import java.util.List;

public class DefaultAdPositioner implements AdPositioner {

    private int positionLimit = 0;
    private int maxPosition = 0;

    /**
     * A positioner implementation that will aim to not use the first 3 positions.
     */
    public DefaultAdPositioner() {
        this(3);
    }

    /**
     * A positioner implementation that will aim to not use the first n positions.
     *
     * @param positionLimit The position limit.
     */
    public DefaultAdPositioner(int positionLimit) {
        this.positionLimit = positionLimit;
        // Positions at or above maxPosition form the high range given to the first ads.
        this.maxPosition = Integer.MAX_VALUE - this.positionLimit;
    }

    @Override
    public void assignPositions(int loadedCount, Collection<PooledNativeAd> waitingAds, List<PooledNativeAd> newAds) {
        // While fewer than positionLimit ads exist, new ads count down from Integer.MAX_VALUE.
        // With none loaded, two ads get MAX_VALUE and MAX_VALUE-1.
        if (loadedCount + waitingAds.size() < this.positionLimit) {
            // We want to reserve the first n positions for non-ad content.
            if (newAds.size() + loadedCount + waitingAds.size() > this.positionLimit) {
                // Lower the ceiling of the low range below the positions assigned here.
                this.maxPosition = Integer.MAX_VALUE - loadedCount - waitingAds.size() - newAds.size();
            }

            int i = 0;
            for (PooledNativeAd ad : newAds) {
                ad.position = Integer.MAX_VALUE - loadedCount - waitingAds.size() - i++;
            }
            return;
        }

        // Otherwise new ads continue upward from the highest position below maxPosition, ignoring
        // the high range.
        int offset = 0;
        for (PooledNativeAd ad : waitingAds) {
            if (ad.position > offset && ad.position < this.maxPosition) {
                offset = ad.position;
            }
        }

        int i = 0;
        for (PooledNativeAd ad : newAds) {
            ad.position = offset + 1 + i++;
        }
    }
}
