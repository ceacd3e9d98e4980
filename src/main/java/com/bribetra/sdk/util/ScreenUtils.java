/*
 * Reports whether the device is interactive, per PowerManager.isInteractive, and treats a missing
 * power service as screen off.
 */
package com.bribetra.sdk.util;

import android.content.Context;
import android.os.PowerManager;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }
}
