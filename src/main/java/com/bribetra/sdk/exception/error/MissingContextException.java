/*
 * Error with the MISSING_CONTEXT code; the message names the method that was given a null context.
 */
package com.bribetra.sdk.exception.error;

public class MissingContextException extends BribeTraException {

    public MissingContextException(String method) {
        super("MISSING_CONTEXT", "The context given to " + method + " must not be null.");
    }
}
