/*
 * Schedules callbacks onto the Android main looper. post(Runnable) always queues through a new
 * Handler. post(Object, Callback) first turns the target into a list of zero, one or many objects,
 * then queues a single Runnable that invokes the callback on each one. postTagged wraps the
 * callback, so a throwing call is logged and reported while the remaining targets still run.
 */
package com.bribetra.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.bribetra.sdk.util.callback.Callback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Runs work later on the main thread, always posted, never inline.
 */
public final class MainThreadPoster {

    private MainThreadPoster() {
    }

    public static void post(Runnable runnable) {
        // Even a call made on the main thread is deferred to a later loop pass, so the work never
        // runs inside the caller.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Calls the callback on the target, on the main thread. A null target is skipped. A Collection
     * target is copied now, under its own lock, and the callback runs once per element of the copy.
     */
    public static void post(Object target, final Callback callback) {
        final List<Object> targets = targetsOf(target);
        // Nothing is posted when there is no target, for example a null target or an empty
        // collection.
        if (targets.isEmpty()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Object each : targets) {
                    callback.invoke(each);
                }
            }
        });
    }

    /**
     * Like post(Object, Callback); a failure of the callback is logged and reported under the tag.
     */
    public static void postTagged(final String tag, Object target, final Callback callback) {
        // The try sits inside the per-target callback, so one failing target does not stop the
        // loop in post.
        post(target, new Callback() {
            @Override
            public void invoke(Object each) {
                try {
                    callback.invoke(each);
                } catch (Throwable t) {
                    Logger.error(tag, t);
                    ErrorReporter.report(tag, t);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static List<Object> targetsOf(Object target) {
        if (target == null) {
            return Collections.emptyList();
        }
        if (target instanceof Collection) {
            // Locks the collection itself, which matches collections that guard their own changes
            // with that monitor, such as Collections.synchronizedList.
            synchronized (target) {
                return new ArrayList<Object>((Collection<Object>) target);
            }
        }
        // A single object becomes a one-element list, so both cases share the same loop.
        return Collections.singletonList(target);
    }
}
