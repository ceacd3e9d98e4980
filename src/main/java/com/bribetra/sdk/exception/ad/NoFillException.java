/*
 * Error with the NO_FILL code, for a load in which no network had an ad.
 */
package com.bribetra.sdk.exception.ad;

import com.bribetra.sdk.exception.error.BribeTraException;

/**
 * No network had an ad for the request.
 */
public class NoFillException extends BribeTraException {

    public NoFillException() {
        super("NO_FILL", "No ad available from any network.");
    }
}
