/*
 * Keeps a weak, synchronized set of started activities; handleStarted and handleStopped update it
 * and isStarted reads it.
 */
package com.bribetra.sdk.nativead;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Knows which activities are started, without keeping them alive.
 */
final class ActivityTracker {

    /**
     * WeakHashMap keys let a destroyed activity drop out of the set without handleStopped being
     * called.
     */
    private final Set<Activity> started = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    /**
     * Boolean.TRUE while the activity is started.
     */
    synchronized Object isStarted(Activity activity) {
        // The boolean result is boxed, so callers receive Boolean.TRUE or Boolean.FALSE.
        return this.started.contains(activity);
    }

    synchronized void handleStarted(Activity activity) {
        this.started.add(activity);
    }

    synchronized void handleStopped(Activity activity) {
        this.started.remove(activity);
    }
}
