/*
 * Wraps the context held by AppContext in a fresh state object.
 */
package com.bribetra.sdk.util;

import android.content.Context;

/**
 * What the SDK runs with; there is none before an entry point has given the SDK a context.
 */
public final class SdkState {

    public final Context context;

    private SdkState(Context context) {
        this.context = context;
    }

    public static SdkState current() {
        Context context = AppContext.get();
        // Returns a new object on every call, or null while AppContext has not been initialised,
        // so callers must check for null.
        return context == null ? null : new SdkState(context);
    }
}
