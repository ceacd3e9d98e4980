/*
 * Checked error a controller raises from initialize, such as when its network has no config.
 */
package com.bribetra.sdk.exception.adapter;

/**
 * Thrown by a network adapter's controller.
 */
public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}
