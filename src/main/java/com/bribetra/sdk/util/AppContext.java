/*
 * Process-wide holder for a Context, set by init and read by get. SdkState and Stores read it, and
 * Stores uses it without a null check, so init must come first.
 */
package com.bribetra.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * The application context, kept once any SDK entry point has been given a context.
 */
public final class AppContext {

    /**
     * Only the application context is kept, never an activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context = null;

    private AppContext() {
    }

    /**
     * A null context is ignored.
     */
    public static void init(Context newContext) {
        if (newContext != null) {
            // Falls back to the given context when getApplicationContext() returns null. Each
            // later non-null call overwrites the stored context.
            context = newContext.getApplicationContext() != null ? newContext.getApplicationContext() : newContext;
        }
    }

    /**
     * Null until init has been called.
     */
    public static Context get() {
        return context;
    }
}
