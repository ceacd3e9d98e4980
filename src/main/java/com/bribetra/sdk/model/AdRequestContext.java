/*
 * Request data the app sets, currently only an optional location.
 */
package com.bribetra.sdk.model;

import android.location.Location;

/**
 * What the app tells the SDK about the user for ad requests.
 */
public class AdRequestContext {

    public Location location = null;
}
