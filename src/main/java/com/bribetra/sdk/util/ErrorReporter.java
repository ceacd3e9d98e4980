/*
 * Every public overload ends in send(). send() builds one JSON object with origin, network, format
 * key, extra data and error text, and queues it on QueueManager under "errors". Throwables become
 * full stack-trace strings through ExceptionFormatter. A null argument leaves its field out,
 * because org.json's put with a null value stores nothing.
 */
package com.bribetra.sdk.util;

import android.net.Uri;

import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.util.config.QueueManager;
import com.bribetra.sdk.video.player.PlayerError;

import org.json.JSONObject;

/**
 * Sends the SDK's internal errors to its backend. Reporting never throws.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(String origin, Throwable throwable) {
        send(origin, null, null, null, throwable == null ? null : ExceptionFormatter.format(throwable));
    }

    public static void report(String origin, AdFormat adFormat, Throwable throwable) {
        send(origin, null, adFormat, null, throwable == null ? null : ExceptionFormatter.format(throwable));
    }

    public static void reportForNetwork(String origin, String network, AdFormat adFormat, Throwable throwable) {
        send(origin, network, adFormat, null, throwable == null ? null : ExceptionFormatter.format(throwable));
    }

    public static void reportForNetworkWithExtra(String origin, String network, AdFormat adFormat, JSONObject extra, Throwable throwable) {
        send(origin, network, adFormat, extra, throwable == null ? null : ExceptionFormatter.format(throwable));
    }

    public static void reportWithExtra(String origin, AdFormat adFormat, JSONObject extra, Throwable throwable) {
        send(origin, null, adFormat, extra, throwable == null ? null : ExceptionFormatter.format(throwable));
    }

    /**
     * A video player error, with the video's address.
     */
    public static void report(PlayerError error, Uri source, AdFormat adFormat, String network, JSONObject extra) {
        // The origin carries the source Uri, so reports of the same PlayerError differ per video.
        // The error text is the PlayerError's string form, or "null".
        send("VideoPlayer " + source, network, adFormat, extra, String.valueOf(error));
    }

    private static void send(String origin, String network, AdFormat adFormat, JSONObject extra, String error) {
        try {
            JSONObject report = new JSONObject();
            report.put("origin", origin);
            report.put("network", network);
            // Only the format's key is sent, not the enum constant.
            report.put("format", adFormat == null ? null : adFormat.key);
            report.put("extra", extra);
            report.put("error", error);
            // Any failure, including one from QueueManager, is caught and logged; this is how
            // reporting never throws.
            QueueManager.getInstance().add("errors", report);
        } catch (Throwable t) {
            Logger.error("ErrorReporter.send", t);
        }
    }
}
