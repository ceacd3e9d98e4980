/*
 * Error the SDK carries on after. handle logs its message as a warning and neither rethrows it nor
 * reports it elsewhere.
 */
package com.bribetra.sdk.exception.recoverable;

import com.bribetra.sdk.util.Logger;

/**
 * An error the SDK can go on after; handle() only logs it.
 */
public class RecoverableException extends Exception {

    public RecoverableException(String message) {
        super(message);
    }

    public void handle() {
        Logger.warning(this.getMessage());
    }
}
