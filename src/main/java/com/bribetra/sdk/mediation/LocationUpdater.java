/*
 * Picks a location for ad requests and hands it to setLocation, which subclasses override to
 * consume it.
 */
package com.bribetra.sdk.mediation;

import android.content.Context;
import android.location.Location;

import com.bribetra.sdk.model.AdRequestContext;
import com.bribetra.sdk.util.location.LocationProvider;

/**
 * Updates user's location
 */
public class LocationUpdater {

    // <editor-fold=Location Handling">
    private void resolveLocation(Context context, AdRequestContext adRequestContext) {
        // Device location from LocationProvider takes priority; the request context's location is
        // used only when that is null, and with neither available setLocation is not called.
        Location location = LocationProvider.getLocation(context);

        if ((location == null) && (adRequestContext != null)) {
            location = adRequestContext.location;
        }

        if (location != null) {
            this.setLocation(location);
        }
    }
    public void updateLocation(Context context, AdRequestContext adRequestContext) {
        this.resolveLocation(context, adRequestContext);
    }

    public void setLocation(Location location) {
        // Meant to be overridden by subclasses
        throw new NullPointerException();
    }
    // </editor-fold>

}
