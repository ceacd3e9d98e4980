/*
 * Checked error a controller raises when it cannot start a load, such as before configure.
 */
package com.bribetra.sdk.exception.adapter;

/**
 * Thrown by a network adapter's controller.
 */
public class LoadException extends Exception {

    public LoadException(String message) {
        super(message);
    }
}
