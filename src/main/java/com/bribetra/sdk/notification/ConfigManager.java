/*
 * Keeps the SDK's configuration as one CacheLimits object shared across the process, loaded lazily
 * from named storage and replaced only by one with a newer timestamp. init fetches it from the
 * backend when none is stored or a reload is forced. getConfig hides a disabled or paused config
 * unless the caller allows it. updateConfig notifies listeners and persists each config it
 * accepts. The cache is a static field, while storage and listeners belong to the single instance
 * from getInstance.
 */
package com.bribetra.sdk.notification;

import android.content.Context;

import com.bribetra.sdk.backend.SdkBackend;

import com.bribetra.sdk.exception.requirement.MissingInternetPermissionException;
import com.bribetra.sdk.exception.requirement.NetworkUnavailableException;
import com.bribetra.sdk.exception.requirement.SdkStateMissingException;
import com.bribetra.sdk.model.config.CacheLimits;
import com.bribetra.sdk.notification.config.storage.ConfigStorage;
import com.bribetra.sdk.notification.config.storage.NamedConfigStorage;
import com.bribetra.sdk.util.AppContext;
import com.bribetra.sdk.util.SdkState;
import com.bribetra.sdk.util.system.NetworkUtils;
import com.bribetra.sdk.util.system.PermissionUtils;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

public final class ConfigManager {

    //region Fields

    private static ConfigManager instance = null;
    /**
     * Shared by every caller of getConfig; null means it has not been loaded yet or was cleared.
     */
    private static CacheLimits cachedConfig = null;

    private ConfigStorage storage = null;
    /**
     * updateConfig walks this set while holding the set's own monitor.
     */
    public Set<ConfigListener> listeners = new HashSet<>();

    //endregion

    //region Constructor

    private ConfigManager() {
        this.storage = new NamedConfigStorage("cfg");
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ConfigManager getInstance() {
        if (ConfigManager.instance == null) {
            ConfigManager.instance = new ConfigManager();
        }

        return ConfigManager.instance;
    }

    /**
     * Fetches the config from the config server when none is stored yet, or always with
     * forceReload.
     */
    public static void init(Context context, boolean forceReload) {
        // The context must be set first, because getConfig returns null without it, and that null
        // would force a fetch.
        AppContext.init(context);
        ConfigManager manager = ConfigManager.getInstance();
        if (forceReload || manager.getConfig(true, true) == null) {
            // The parsed result goes through updateConfig, so a response that is not newer than
            // the cached config is dropped.
            String json = SdkBackend.fetchConfig(context.getPackageName());
            manager.updateConfig(new Gson().fromJson(json, CacheLimits.class));
        }
    }

    //endregion

    //region Config management

    public final void disableConfig() {
        // Marks the cached object disabled in memory and clears storage. Later getConfig calls
        // with allowDisabled false return null until a newer config is accepted.
        CacheLimits currentConfig = this.getConfig(true, true);

        if (currentConfig != null) {
            currentConfig.disabled = true;
            this.storage.clear();
        }
    }

    public final synchronized void clearConfig() {
        CacheLimits currentConfig = this.getConfig(true, true);

        if (currentConfig != null) {
            // Dropping the cache makes the next getConfig load from storage again.
            cachedConfig = null;
            this.storage.clear();
        }
    }

    /**
     * Loads from storage on first use, then filters. For example, a cached config with paused true
     * gives null for getConfig(true, false) but the object itself for getConfig(true, true).
     */
    public final synchronized CacheLimits getConfig(boolean allowDisabled, boolean allowPaused) {
        // Without an application context, nothing is loaded and null is returned.
        if (AppContext.get() == null) {
            return null;
        }
        if (cachedConfig == null) {
            cachedConfig = this.storage.load();
        }
        if (cachedConfig == null) {
            return null;
        }
        if (cachedConfig.disabled && !allowDisabled) {
            return null;
        }
        if (cachedConfig.paused && !allowPaused) {
            return null;
        }
        return cachedConfig;
    }

    public final Long getTimestamp(boolean allowDisabled) {
        // allowPaused is fixed to false, so a paused config never yields a timestamp here.
        CacheLimits config = this.getConfig(allowDisabled, false);
        if (config == null) {
            return null;
        }
        return config.timestamp;
    }

    /**
     * The checks run in order: the INTERNET permission, then the SDK state, then the network only
     * when asked. The first one that fails is thrown.
     */
    public static void checkRequirements(Context context, boolean checkNetworkRequirement)
            throws SdkStateMissingException, MissingInternetPermissionException, NetworkUnavailableException {
        if (!PermissionUtils.hasPermission(context, "android.permission.INTERNET")) {
            throw new MissingInternetPermissionException();
        }
        if (SdkState.current() == null) {
            throw new SdkStateMissingException();
        }
        if (checkNetworkRequirement && !NetworkUtils.isNetworkAvailable(context)) {
            throw new NetworkUnavailableException();
        }
    }

    public final void updateConfig(CacheLimits config) {
        synchronized (this) {
            // Only a strictly newer config is accepted. With a cached timestamp of 100, an
            // incoming 100 is ignored and an incoming 101 replaces it; anything is accepted when
            // nothing is cached.
            if (cachedConfig == null || cachedConfig.timestamp < config.timestamp) {
                cachedConfig = config;

                synchronized (this.listeners) {
                    for (ConfigListener listener : this.listeners) {
                        listener.onConfigUpdated(config);
                    }
                }

                // Listeners are told before the value is saved, while both locks are still held.
                this.storage.save(config);
            }
        }
    }

    //endregion

    //region Interfaces

    public interface ConfigListener {
        void onConfigUpdated(CacheLimits config);
    }

    //endregion

}
