/*
 * Checked error a controller raises when it has nothing to show or the show fails.
 */
package com.bribetra.sdk.exception.adapter;

/**
 * Thrown by a network adapter's controller.
 */
public class ShowException extends Exception {

    public ShowException(String message) {
        super(message);
    }
}
