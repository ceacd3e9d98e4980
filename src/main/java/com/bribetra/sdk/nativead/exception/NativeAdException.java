/*
 * Base for the native ad errors here; unchecked, since it extends IllegalStateException.
 */
package com.bribetra.sdk.nativead.exception;

public class NativeAdException extends IllegalStateException {

    public NativeAdException(String message) {
        super(message);
    }

}
