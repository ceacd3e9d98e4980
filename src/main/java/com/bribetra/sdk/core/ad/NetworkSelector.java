/*
 * Reads the current config and returns the networks of one ad format's ad unit, in the order the
 * unit lists them.
 */
package com.bribetra.sdk.core.ad;

import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.ad.AdUnit;
import com.bribetra.sdk.model.ad.NetworkOption;
import com.bribetra.sdk.model.config.CacheLimits;
import com.bribetra.sdk.notification.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the networks of an ad format from the config, in waterfall order.
 */
public final class NetworkSelector {

    private final AdFormat adFormat;
    private final ConfigManager configManager;

    public NetworkSelector(AdFormat adFormat, ConfigManager configManager) {
        this.adFormat = adFormat;
        this.configManager = configManager;
    }

    /**
     * Empty when there is no usable config or no ad unit for the format.
     */
    public List<NetworkOption> select() {
        CacheLimits config = this.configManager.getConfig(false, false);
        AdUnit adUnit = config == null ? null : config.getAdUnit(this.adFormat);
        // A new list is returned on every call, so the caller can change it without touching the
        // config's ad unit.
        return adUnit == null ? new ArrayList<NetworkOption>() : new ArrayList<>(adUnit.networks);
    }
}
