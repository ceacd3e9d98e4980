/*
 * Reports a required view id left unset, naming the missing component in the message.
 */
package com.bribetra.sdk.nativead.exception;

public class MissingResourceIdException extends NativeAdException {

    public MissingResourceIdException(String component) {
        super(String.format("A resource id must be provided for '%s'", component));
    }
}
