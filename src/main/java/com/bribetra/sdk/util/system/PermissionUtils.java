/*
 * Checks a permission for the calling process or the app itself and returns true only when it is
 * granted.
 */
package com.bribetra.sdk.util.system;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
