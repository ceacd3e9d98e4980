/*
 * Placement named in the config, used for reporting.
 */
package com.bribetra.sdk.model.config;

/**
 * A placement as the config names it; fill rate and loading status are reported per placement.
 */
public class AdPlacement {

    public String name;
}
