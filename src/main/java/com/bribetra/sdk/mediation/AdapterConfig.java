/*
 * Parses the mediation settings shared by every adapter from a JSON object with short keys, then
 * answers per-format questions from the parsed maps. The constructor fills a default timeout,
 * per-format timeout overrides, per-format network lists and a list of unlocked formats, plus
 * bidding, video and frequency-cap values. Any JSONException becomes a ConfigParseException tagged
 * with the subclass's getName. getTimeoutMillis falls back to the default timeout for formats
 * without an override.
 */
package com.bribetra.sdk.mediation;

import com.bribetra.sdk.exception.adapter.ConfigParseException;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.config.NativeConfig;
import com.bribetra.sdk.model.mediation.MediationSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration de médiation, commune à tous les adapters
 */
public abstract class AdapterConfig {

    // <editor-fold=Attributes">
    public MediationSource source;

    // <editor-fold=Limits">
    protected abstract String getName();
    public final long getTimeoutMillis(AdFormat format) {
        // Example: a format with no override and a default of 30 gives 30 * 1000 = 30000 ms.
        return this.getTimeoutSeconds(format) * 1000L;
    }
    public final boolean isTypeAllowed(AdFormat type) {
        return !this.unlockedTypes.contains(type);
    }
    public final boolean isNetworkAllowed(AdFormat type, List<String> networks) {
        boolean foundUnauthorized;

        List<String> unauthorizedNetworks = this.networksByType.get(type);

        if(unauthorizedNetworks == null) {
            unauthorizedNetworks = Collections.emptyList();
        }

        foundUnauthorized = true;

        for (Iterator iterator = unauthorizedNetworks.iterator(); foundUnauthorized && iterator.hasNext();) {
            Object network = iterator.next();

            foundUnauthorized = !networks.contains(network);
        }

        return !foundUnauthorized;
    }
    private long getTimeoutSeconds(AdFormat type) {
        Integer timeout;

        timeout = this.timeoutByType.get(type);

        if(timeout == null) {
            // Formats missing from the oto object use the required to value instead.
            timeout = this.defaultTimeout;
        }

        return timeout;
    }
    // </editor-fold>

    // <editor-fold=Parsing">
    public AdapterConfig(JSONObject json) throws ConfigParseException {
        // Field initializers declared below run before this body despite their position, so the
        // maps and list already exist when parsing adds to them.
        try {
            source = MediationSource.fromKey(json.getString("ucp"));
            defaultTimeout = json.getInt("to");

            JSONObject timeoutsJson = json.getJSONObject("oto");
            Iterator timeoutKeys = timeoutsJson.keys();
            while (timeoutKeys.hasNext()) {
                try {
                    AdFormat adFormat = AdFormat.fromKey((String) timeoutKeys.next());

                    // An IllegalStateException from an unrecognised format key skips just that
                    // entry, whereas a non-integer value throws JSONException and fails the whole
                    // config.
                    timeoutByType.put(adFormat, timeoutsJson.getInt(adFormat.key));
                } catch (IllegalStateException illegalStateException1) {
                    // Illegal Impression Format, Ignore.
                }
            }

            JSONObject networksJson = json.getJSONObject("nnacl");
            Iterator networkKeys = networksJson.keys();
            while (networkKeys.hasNext()) {
                try {
                    AdFormat adFormat = AdFormat.fromKey((String) networkKeys.next());
                    ArrayList<String> networks = new ArrayList<String>();
                    JSONArray jsonArray = networksJson.getJSONArray(adFormat.key);

                    for(int j = 0; j < jsonArray.length(); ++j) {
                        networks.add(jsonArray.getString(j));
                    }

                    this.networksByType.put(adFormat, networks);
                } catch (IllegalStateException illegalStateException1) {
                    // Illegal Impression Format, Ignore.
                }
            }

            JSONArray unlockedJson = json.getJSONArray("uat");

            for(int i = 0; i < unlockedJson.length(); ++i) {
                try {
                    this.unlockedTypes.add(AdFormat.fromKey(unlockedJson.getString(i)));
                } catch (IllegalStateException illegalStateException) {
                    // Illegal Impression Format, Ignore.
                }
            }

            // fnfrt is the only optional key; when absent frequencyCap stays null. Every other key
            // read here is required, and its absence fails parsing.
            if(json.has("fnfrt")) this.frequencyCap = json.getLong("fnfrt");

            this.biddingEnabled = json.getBoolean("bcp");
            this.minAdTimeLimit = json.getInt("mnatl");
            this.noVideoEnabled = json.getBoolean("nve");
            this.minPlayVideoInterval = json.getDouble("mpvvi");

        } catch (JSONException e) {
            // getName is an abstract call made while the superclass is still constructing, so an
            // override runs before the subclass's own fields are initialized and must not depend
            // on them.
            throw new ConfigParseException(this.getName(), e);
        }
    }
    public boolean biddingEnabled;
    public int minAdTimeLimit;
    public boolean noVideoEnabled;
    public double minPlayVideoInterval;
    Map<AdFormat, Integer> timeoutByType = new HashMap<>();
    Map<AdFormat, List<String>> networksByType = new HashMap<>();
    List<AdFormat> unlockedTypes = new ArrayList<>();
    /**
     * Boxed so that null can stand for no fnfrt value in the config.
     */
    public Long frequencyCap = null;
    private final NativeConfig nativeConfig = new NativeConfig();

    public NativeConfig getNativeConfig() {
        return this.nativeConfig;
    }

    int defaultTimeout;
    // </editor-fold>
}
