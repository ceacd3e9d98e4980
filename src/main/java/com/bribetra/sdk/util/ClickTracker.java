/*
 * Queues a click event as a JSON object under "debug/click" through QueueManager.
 */
package com.bribetra.sdk.util;

import com.bribetra.sdk.util.config.QueueManager;

import org.json.JSONObject;

/**
 * Reports a click on the debug menu of an ad, with the network the ad came from.
 */
public final class ClickTracker {

    private ClickTracker() {
    }

    public static void track(String network, long delay) {
        try {
            JSONObject click = new JSONObject();
            click.put("network", network);
            // The time is the current wall-clock time shifted by delay milliseconds; for example,
            // delay 500 stamps the click half a second ahead.
            click.put("time", System.currentTimeMillis() + delay);
            QueueManager.getInstance().add("debug/click", click);
        } catch (Throwable t) {
            // Failures, including JSON errors, are only logged, so tracking never throws into the
            // caller.
            Logger.error("ClickTracker.track", t);
        }
    }
}
