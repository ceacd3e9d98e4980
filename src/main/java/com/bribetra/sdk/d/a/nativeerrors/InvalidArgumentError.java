/*
 * An IllegalArgumentException subtype that only forwards a message, or a message and a cause, to
 * its superclass.
 */
package com.bribetra.sdk.d.a.nativeerrors;

public final class InvalidArgumentError extends IllegalArgumentException {

    public InvalidArgumentError(String detailMessage) {
        super(detailMessage);
    }

    public InvalidArgumentError(String message, Throwable cause) {
        super(message, cause);
    }

}
