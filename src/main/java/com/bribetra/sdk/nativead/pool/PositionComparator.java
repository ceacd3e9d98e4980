/*
 * Lets a PriorityQueue hand out the highest position first; equal positions give -1, never 0.
 */
package com.bribetra.sdk.nativead.pool;

import java.util.Comparator;

// Orders pooled ads by descending position.
final class PositionComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        PooledNativeAd firstAd = (PooledNativeAd) first;
        return ((PooledNativeAd) second).position > firstAd.position ? 1 : -1;
    }
}
