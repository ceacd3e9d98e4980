/*
 * Turns any throwable into an SDK error with the UNEXPECTED_ERROR code, with its text in the
 * message and the throwable as cause.
 */
package com.bribetra.sdk.exception.error;

/**
 * Wraps an error the SDK did not expect, so it reaches the callback like any other.
 */
public class UnexpectedException extends BribeTraException {

    public UnexpectedException(Throwable cause) {
        super("UNEXPECTED_ERROR", "Unexpected error: " + cause);
        this.initCause(cause);
    }
}
