/*
 * Singleton that wraps one impression in a JSON object holding the network, the format key, extra
 * data and the current time, then hands it to QueueManager under the "impressions" path.
 */
package com.bribetra.sdk.util.report;

import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.config.QueueManager;

import org.json.JSONObject;

/**
 * Counts impressions per network on the SDK's backend.
 */
public final class ImpressionReporter {

    private static ImpressionReporter instance = null;

    private ImpressionReporter() {
    }

    public static synchronized ImpressionReporter getInstance() {
        if (instance == null) {
            instance = new ImpressionReporter();
        }
        return instance;
    }

    public void reportImpression(String network, AdFormat adFormat, JSONObject extra) {
        try {
            JSONObject impression = new JSONObject();
            impression.put("network", network);
            impression.put("format", adFormat.key);
            impression.put("extra", extra);
            // Epoch milliseconds taken on the device when the impression is reported.
            impression.put("time", System.currentTimeMillis());
            QueueManager.getInstance().add("impressions", impression);
        } catch (Throwable t) {
            // Any failure, including a null adFormat reaching adFormat.key, goes to ErrorReporter
            // and does not reach the ad code that reported the impression.
            ErrorReporter.report("ImpressionReporter.reportImpression", adFormat, t);
        }
    }
}
