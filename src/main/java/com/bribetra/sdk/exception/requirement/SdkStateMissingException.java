/*
 * Error with the SDK_STATE_MISSING code, for use of the SDK before it has been given any context.
 */
package com.bribetra.sdk.exception.requirement;

import com.bribetra.sdk.exception.error.BribeTraException;

public class SdkStateMissingException extends BribeTraException {

    public SdkStateMissingException() {
        super("SDK_STATE_MISSING", "The SDK has not been given a context yet.");
    }
}
