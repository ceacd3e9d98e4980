/*
 * Checked error a controller raises when its network params cannot be used.
 */
package com.bribetra.sdk.exception.adapter;

/**
 * Thrown by a network adapter's controller.
 */
public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
    }
}
