/*
 * Stores a CacheLimits config as one Gson JSON string under the key "config" in the preference
 * file that Stores opens for the given name. Each call goes through Stores.open, so the name is
 * always registered and clearAll can wipe it.
 */
package com.bribetra.sdk.notification.config.storage;

import android.content.SharedPreferences;

import com.bribetra.sdk.model.config.CacheLimits;
import com.bribetra.sdk.util.Logger;
import com.bribetra.sdk.util.Stores;
import com.google.gson.Gson;

/**
 * Keeps the config as JSON in the SDK preference file of the given name.
 */
public class NamedConfigStorage implements ConfigStorage {

    private static final String KEY = "config";
    private final String name;

    public NamedConfigStorage(String name) {
        this.name = name;
    }

    @Override
    public CacheLimits load() {
        String json = this.preferences().getString(KEY, null);
        if (json == null) {
            return null;
        }
        try {
            // Stored JSON that Gson cannot parse is logged and treated as if nothing were stored,
            // rather than thrown to the caller.
            return new Gson().fromJson(json, CacheLimits.class);
        } catch (RuntimeException e) {
            Logger.error("NamedConfigStorage.load", e);
            return null;
        }
    }

    @Override
    public void save(CacheLimits config) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a load right after save already sees the new JSON.
        this.preferences().edit().putString(KEY, new Gson().toJson(config)).apply();
    }

    @Override
    public void clear() {
        this.preferences().edit().remove(KEY).apply();
    }

    private SharedPreferences preferences() {
        return Stores.open(this.name);
    }
}
