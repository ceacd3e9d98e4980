/*
 * Reads the current config from ConfigManager and returns its debugMenu flag, treating a missing
 * config as switched off.
 */
package com.bribetra.sdk.util.check;

import com.bribetra.sdk.model.config.CacheLimits;
import com.bribetra.sdk.notification.ConfigManager;

/**
 * The debug menu is shown on ads only when the config turns it on.
 */
public final class DebugMenuCheck {

    private DebugMenuCheck() {
    }

    public static boolean isEnabled(ConfigManager configManager) {
        CacheLimits config = configManager.getConfig(true, true);
        return config != null && config.debugMenu;
    }
}
