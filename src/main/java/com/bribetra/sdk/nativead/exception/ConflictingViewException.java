/*
 * Signals that two mutually exclusive view ids were both configured.
 */
package com.bribetra.sdk.nativead.exception;

public class ConflictingViewException extends NativeAdException {

    public ConflictingViewException(String message) {
        super(message);
    }
}
