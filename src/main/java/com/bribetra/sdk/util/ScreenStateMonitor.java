/*
 * Registers a broadcast receiver for screen on and off intents on the given context and forwards
 * each one as a boolean to a listener. start and stop are synchronized and guarded by the started
 * flag. Repeated calls therefore register or unregister at most once, and stop before start does
 * nothing.
 */
package com.bribetra.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bribetra.sdk.model.ad.AdFormat;

/**
 * Tells its listener when the screen turns on or off, between start() and stop().
 */
public class ScreenStateMonitor {

    public interface Listener {
        void onScreenStateChanged(boolean screenActive);
    }

    /**
     * Public and replaceable at any time; the receiver reads it once per broadcast, and while it
     * is null broadcasts are dropped.
     */
    public Listener listener;
    private final Context context;
    private final AdFormat adFormat;
    private boolean started = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Listener current = ScreenStateMonitor.this.listener;
                if (current != null) {
                    // true only for ACTION_SCREEN_ON; the filter admits only SCREEN_OFF besides,
                    // so every other broadcast gives false.
                    current.onScreenStateChanged(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
                }
            } catch (Throwable t) {
                Logger.error("ScreenStateMonitor.onReceive", t);
                ErrorReporter.report("ScreenStateMonitor.onReceive", ScreenStateMonitor.this.adFormat, t);
            }
        }
    };

    public ScreenStateMonitor(Context context, AdFormat adFormat, Listener listener) {
        this.context = context;
        this.adFormat = adFormat;
        this.listener = listener;
    }

    public synchronized void start() {
        if (!this.started) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // The receiver is registered on this context, and stop unregisters it from the same
            // context.
            this.context.registerReceiver(this.receiver, filter);
            this.started = true;
        }
    }

    public synchronized void stop() {
        if (this.started) {
            this.context.unregisterReceiver(this.receiver);
            this.started = false;
        }
    }
}
