/*
 * Polls visibility for views registered with track(), each with its own minimum visible fraction,
 * and reports changes to every listener. track() starts a self-rescheduling main-looper post; each
 * run measures every tracked view with isVisible(), stores the result in states, and notifies when
 * it differs from the previous one. The first measurement of a view is always reported, since it
 * has no previous state. Polling stops by itself once no views are tracked.
 */
package com.bribetra.sdk.manager.visibility;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Checks tracked views every 250 ms on the main thread and tells the listeners when one becomes
 * visible or hidden.
 */
public class VisibilityTracker {

    /**
     * Receives every state change, including the first measurement of each newly tracked view.
     */
    public interface Listener {
        void onVisibilityChanged(View view, boolean visible);
    }

    /**
     * Delay in milliseconds between the end of one check and the next.
     */
    private static final long INTERVAL = 250;

    private final Set<Listener> listeners = new HashSet<>();
    /**
     * Tracked views and the fraction of each view's area that must be on screen.
     */
    private final Map<View, Double> ratios = new HashMap<>();
    /**
     * Last state reported for each view; a view without an entry counts as never reported.
     */
    private final Map<View, Boolean> states = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a check is posted, so at most one is pending at a time.
     */
    private boolean scheduled = false;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // Cleared before checking so that the schedule() call at the end of checkViews() can
            // post the next run.
            VisibilityTracker.this.scheduled = false;
            VisibilityTracker.this.checkViews();
        }
    };

    private VisibilityTracker() {
    }

    public static VisibilityTracker create(Context context) {
        return new VisibilityTracker();
    }

    /**
     * True when the view is shown in a window with at least ratio of its area on screen.
     */
    public static boolean isVisible(View view, double ratio) {
        Rect rect = new Rect();
        // A hidden view, one not attached to a window, or one with no part on screen is never
        // visible, whatever the ratio.
        if (!view.isShown() || view.getWindowToken() == null || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        double area = (double) view.getWidth() * view.getHeight();
        // The on-screen part is compared with the full size; e.g. a 100x200 view with ratio 0.5
        // needs at least 10000 visible pixels, so a visible 100x100 rect passes. A zero-sized view
        // is never visible, even with ratio 0.
        return area > 0 && (double) rect.width() * rect.height() >= area * ratio;
    }

    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    public void track(View view, double ratio) {
        this.ratios.put(view, ratio);
        this.schedule();
    }

    public void untrack(View view) {
        // A post already pending still runs; with no views left it reports nothing and does not
        // post again.
        this.ratios.remove(view);
        this.states.remove(view);
    }

    private void schedule() {
        // Nothing is posted when no views are tracked, which is what ends the polling.
        if (!this.scheduled && !this.ratios.isEmpty()) {
            this.scheduled = true;
            this.handler.postDelayed(this.check, INTERVAL);
        }
    }

    private void checkViews() {
        // Iterates over a copy so listeners may call track() or untrack() during their callback.
        for (Map.Entry<View, Double> entry : new HashMap<>(this.ratios).entrySet()) {
            boolean visible = isVisible(entry.getKey(), entry.getValue());
            Boolean previous = this.states.put(entry.getKey(), visible);
            // Listeners are told only about changes, so a view that stays visible is not reported
            // again.
            if (previous == null || previous != visible) {
                // Copied so listeners may add or remove listeners while being called.
                for (Listener listener : new HashSet<>(this.listeners)) {
                    listener.onVisibilityChanged(entry.getKey(), visible);
                }
            }
        }
        // Posts the next run if views are still tracked.
        this.schedule();
    }
}
