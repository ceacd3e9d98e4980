/*
 * Decides which mediation items a loader may start: the item needs a controller, a network not on
 * the exclusion list and an adapter that supports the format.
 */
package com.bribetra.sdk.manager.loader;

import com.bribetra.sdk.mediation.MediationAdapter;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.ad.MediationItem;

import java.util.List;

/**
 * Keeps the items whose network has a controller for the format and is not excluded.
 */
public class FormatFilter {

    private final AdFormat adFormat;
    private final List<String> excludedNetworks;

    /**
     * A null list excludes no network.
     */
    public FormatFilter(AdFormat adFormat, List<String> excludedNetworks) {
        this.adFormat = adFormat;
        this.excludedNetworks = excludedNetworks;
    }

    public boolean accepts(MediationItem item) {
        // Items whose controller could not be made are dropped here.
        if (item.controller == null) {
            return false;
        }
        // Exclusion needs an exact match of the item's network name.
        if (this.excludedNetworks != null && this.excludedNetworks.contains(item.network)) {
            return false;
        }
        MediationAdapter adapter = item.controller.getMediationAdapter();
        // NATIVE checks native support; every other format is judged by rewarded support.
        return this.adFormat == AdFormat.NATIVE ? adapter.isNativeSupported() : adapter.isRewardedSupported();
    }
}
