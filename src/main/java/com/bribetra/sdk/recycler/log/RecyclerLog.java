/*
 * Sends errors, tagged with their origin, to the Android error log unless disabled.
 */
package com.bribetra.sdk.recycler.log;

import android.util.Log;

public class RecyclerLog {

    private static boolean disabled = false;


    public static void logError(String origin, Throwable error) {
        if (disabled)
            return;
        Log.e("NativeAds-Recycler", origin, error);
    }
}
