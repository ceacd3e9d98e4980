/*
 * Returns the passive provider's last known fix when the app holds either location permission; it
 * never requests new location updates.
 */
package com.bribetra.sdk.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bribetra.sdk.util.system.PermissionUtils;

public final class LocationProvider {

    private LocationProvider() {
    }

    /**
     * The last known location, or null without the permission or a fix.
     */
    public static Location getLocation(Context context) {
        // Either coarse or fine is enough; null comes back before the system service is touched
        // only when both are missing.
        if (!PermissionUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
                && !PermissionUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            return null;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager == null ? null : manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (SecurityException e) {
            // A permission refused at the moment of the call also yields null.
            return null;
        }
    }
}
