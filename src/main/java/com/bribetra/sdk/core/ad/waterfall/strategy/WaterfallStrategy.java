/*
 * Chooses the next network of a mediation request by walking its items in order and returning the
 * first one the caller has not started.
 */
package com.bribetra.sdk.core.ad.waterfall.strategy;

import com.bribetra.sdk.model.ad.MediationItem;
import com.bribetra.sdk.model.ad.MediationRequest;

import java.util.Set;

/**
 * Tries the networks of a request one after the other, in the order the config gives.
 */
public class WaterfallStrategy {

    /**
     * The first item not started yet, or null when all have been.
     */
    public MediationItem next(MediationRequest request, Set<MediationItem> started) {
        // The caller must add each returned item to started, or the same item comes back again.
        // Example: items A, B, C with A started gives B; with all three started, null.
        for (MediationItem item : request.items) {
            if (!started.contains(item)) {
                return item;
            }
        }
        return null;
    }
}
