package com.bribetra.sdk.backend;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the ad SDK maker's backend, which cannot be reached here: its config server and the
 * collector of events, impressions and error reports. Reports are recorded and logged. The config
 * served gives each ad format one network, with a placement named after the app.
 */
public final class SdkBackend {

    private static final String TAG = "SdkBackend";
    private static final List<String> received = new ArrayList<>();

    private SdkBackend() {
    }

    /**
     * Receives one report; path names its kind.
     */
    public static synchronized void post(String path, String body) {
        received.add(path + " " + body);
        Log.i(TAG, path + " " + body);
    }

    /**
     * Reports received so far, oldest first, each as "path body".
     */
    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /**
     * The config for the given app, as JSON text.
     */
    public static String fetchConfig(String packageName) {
        try {
            JSONObject adapterConfig = new JSONObject()
                    .put("ucp", "client")
                    .put("to", 30)
                    .put("oto", new JSONObject())
                    .put("nnacl", new JSONObject())
                    .put("uat", new JSONArray())
                    .put("bcp", false)
                    .put("mnatl", 0)
                    .put("nve", false)
                    .put("mpvvi", 0);
            JSONObject adUnits = new JSONObject();
            for (String format : new String[]{"native", "rewarded"}) {
                JSONObject network = new JSONObject()
                        .put("name", "Facebook")
                        .put("config", adapterConfig.toString())
                        .put("params", new JSONObject().put("placementId", packageName + "_" + format).toString());
                adUnits.put(format, new JSONObject().put("networks", new JSONArray().put(network)));
            }
            String config = new JSONObject()
                    .put("timestamp", System.currentTimeMillis())
                    .put("adUnits", adUnits)
                    .toString();
            Log.i(TAG, "config " + config);
            return config;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
