/*
 * Identifies the placement an event belongs to.
 */
package com.bribetra.sdk.model.ad;

/**
 * The placement an event is reported for.
 */
public class PlacementInfo {

    public String placementId;
}
