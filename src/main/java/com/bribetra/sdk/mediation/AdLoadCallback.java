package com.bribetra.sdk.mediation;

/**
 * Given to a controller before it loads.
 */
public interface AdLoadCallback {
}
