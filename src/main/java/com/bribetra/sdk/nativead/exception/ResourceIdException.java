/*
 * Carries a fixed message; NativeAdConfig throws it when no layout id is set.
 */
package com.bribetra.sdk.nativead.exception;

public class ResourceIdException extends NativeAdException {

    public ResourceIdException() {

        super("Provided resource id ");
    }
}
