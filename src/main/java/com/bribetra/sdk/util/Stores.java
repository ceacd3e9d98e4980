/*
 * Opens SDK preference files under a fixed name prefix and remembers every name opened, so
 * clearAll can empty them all.
 */
package com.bribetra.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's preference files. clearAll() empties every one opened so far.
 */
public final class Stores {

    private static final Set<String> names = new HashSet<>();

    private Stores() {
    }

    public static SharedPreferences open(String name) {
        synchronized (names) {
            names.add(name);
        }
        // Every name gets the same prefix so SDK files stay apart from the app's own. AppContext
        // must be initialised first, because its context is used directly.
        return AppContext.get().getSharedPreferences("bribetra_" + name, Context.MODE_PRIVATE);
    }

    public static void clearAll() {
        synchronized (names) {
            for (String name : names) {
                // open re-enters the names lock, which Java monitors allow, and re-adding a known
                // name leaves the set unchanged during the loop. apply() makes the clearing take
                // effect in memory at once and writes it to disk in the background.
                open(name).edit().clear().apply();
            }
        }
    }
}
