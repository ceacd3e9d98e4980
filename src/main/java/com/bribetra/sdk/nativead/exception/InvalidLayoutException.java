/*
 * Reports a layout whose root view is not a ViewGroup, printing its id in hexadecimal.
 */
package com.bribetra.sdk.nativead.exception;

public class InvalidLayoutException extends NativeAdException {

    public InvalidLayoutException(int layoutId) {
        super(String.format("Root element of layout with id %x is not a subclass of ViewGroup.", layoutId));
    }
}
