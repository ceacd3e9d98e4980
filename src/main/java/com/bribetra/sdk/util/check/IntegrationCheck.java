/*
 * Looks up the INTERNET permission through PermissionUtils and only writes a warning to the log;
 * it never stops the SDK or throws.
 */
package com.bribetra.sdk.util.check;

import android.content.Context;

import com.bribetra.sdk.util.AppContext;
import com.bribetra.sdk.util.Logger;
import com.bribetra.sdk.util.system.PermissionUtils;

/**
 * Warns in the log about integration mistakes the SDK can see for itself.
 */
public final class IntegrationCheck {

    private IntegrationCheck() {
    }

    public static void run() {
        // Without an app context yet, the check is skipped silently.
        Context context = AppContext.get();
        if (context != null && !PermissionUtils.hasPermission(context, "android.permission.INTERNET")) {
            Logger.warning("The android.permission.INTERNET permission is missing: no ad can be loaded.");
        }
    }
}
