/*
 * Singleton that posts timeout runnables to the main thread's looper, so a timeout runs on the UI
 * thread whichever thread scheduled it.
 */
package com.bribetra.sdk.core.ad;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs timeouts on the main thread.
 */
public final class TimeoutManager {

    private static TimeoutManager instance = null;

    private TimeoutManager() {
    }

    public static synchronized TimeoutManager getInstance() {
        if (instance == null) {
            instance = new TimeoutManager();
        }
        return instance;
    }

    public void schedule(Runnable timeout, long delay) {
        // delay is in milliseconds, as Handler.postDelayed expects.
        new Handler(Looper.getMainLooper()).postDelayed(timeout, delay);
    }

    public void cancel(Runnable timeout) {
        new Handler(Looper.getMainLooper()).removeCallbacks(timeout);
    }
}
