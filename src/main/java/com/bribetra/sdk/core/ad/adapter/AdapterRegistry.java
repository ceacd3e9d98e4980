/*
 * Maps a network option to its adapter from AdapterName and returns null when that adapter is
 * absent or unavailable. Each network name is initialised once, with the application context and
 * the option's config. The set of initialised names is shared by all callers, and get is
 * synchronized so two threads cannot initialise the same adapter at the same time.
 */
package com.bribetra.sdk.core.ad.adapter;

import android.content.Context;

import com.bribetra.sdk.mediation.AdapterName;
import com.bribetra.sdk.mediation.MediationAdapter;
import com.bribetra.sdk.model.ad.NetworkOption;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The network adapters present in the app, each initialised with its config on first use.
 */
public final class AdapterRegistry {

    private static AdapterRegistry instance = null;

    /**
     * Names of networks whose adapter has finished both init steps; a name is added only after
     * both succeed.
     */
    private final Set<String> initialised = new HashSet<>();

    private AdapterRegistry() {
    }

    public static synchronized AdapterRegistry getInstance() {
        if (instance == null) {
            instance = new AdapterRegistry();
        }
        return instance;
    }

    /**
     * Null when the network's adapter is not in the app, is unavailable, or its config is invalid.
     */
    public synchronized MediationAdapter get(Context context, NetworkOption network) {
        MediationAdapter adapter = null;
        // The loop does not stop at the first match. A name matches only by exact, case-sensitive
        // comparison with the enum constant's name.
        for (AdapterName name : AdapterName.getAll()) {
            if (name.name().equals(network.name)) {
                adapter = name.adapter;
            }
        }
        // Availability is checked on every call, whether or not the adapter is already
        // initialised.
        if (adapter == null || !adapter.isAvailable()) {
            return null;
        }
        // Initialisation is keyed by network name. A later option with the same name but a
        // different config reuses the first successful setup.
        if (!this.initialised.contains(network.name)) {
            try {
                // The application context is passed, not the caller's context, which may be an
                // activity.
                adapter.init(context.getApplicationContext());
                adapter.initWithConfig(context.getApplicationContext(), new JSONObject(network.config));
                // Reached only when both init steps and the JSON parse succeed. After a failure
                // the name stays out of the set, so the next get tries again.
                this.initialised.add(network.name);
            } catch (Exception e) {
                Logger.error("Cannot initialise adapter '%s'.", network.name, e);
                ErrorReporter.reportForNetwork("AdapterRegistry.get", network.name, null, e);
                return null;
            }
        }
        return adapter;
    }
}
