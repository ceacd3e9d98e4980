/*
 * Ad events a network may report by itself.
 */
package com.bribetra.sdk.model.ad;

public enum TrackingEvent {
    IMPRESSION,
    CLICK
}
