/*
 * One network entry of an ad unit, with both JSON strings defaulting to an empty object.
 */
package com.bribetra.sdk.model.ad;

/**
 * One network of an ad unit: its adapter name, the adapter's config and the network's own
 * parameters (placement), both as JSON text.
 */
public class NetworkOption {

    public String name;
    public String config = "{}";
    public String params = "{}";
}
