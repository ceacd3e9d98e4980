/*
 * Error with the NETWORK_UNAVAILABLE code, for a device with no network available.
 */
package com.bribetra.sdk.exception.requirement;

import com.bribetra.sdk.exception.error.BribeTraException;

public class NetworkUnavailableException extends BribeTraException {

    public NetworkUnavailableException() {
        super("NETWORK_UNAVAILABLE", "No network is available.");
    }
}
