/*
 * init must run first: it builds a version string from the package info and opens the private
 * preferences. Until then hasChanged returns false and markHandled does nothing.
 */
package com.bribetra.sdk.util.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/**
 * Tells whether the app was updated since the SDK last ran, by comparing the app's version with
 * the one stored. The first run stores it and counts as no change.
 */
public final class ConfigurationChangeDetector {

    private static SharedPreferences preferences = null;
    private static String current = null;

    private ConfigurationChangeDetector() {
    }

    public static synchronized void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Version code 12 with name "1.4" gives "12/1.4".
            current = info.versionCode + "/" + info.versionName;
        } catch (Exception e) {
            // Keeps current non-null when the package cannot be read, which the equals call in
            // hasChanged needs.
            current = "";
        }
        preferences = context.getApplicationContext().getSharedPreferences("bribetra_device", Context.MODE_PRIVATE);
        // Only the first run stores the version here; later runs keep the old value until
        // markHandled, which lets hasChanged see the difference.
        if (!preferences.contains("configuration")) {
            markHandled();
        }
    }

    public static synchronized boolean hasChanged() {
        // The stored value defaults to current, so a missing entry counts as unchanged.
        return preferences != null && !current.equals(preferences.getString("configuration", current));
    }

    public static synchronized void markHandled() {
        if (preferences != null) {
            preferences.edit().putString("configuration", current).apply();
        }
    }
}
