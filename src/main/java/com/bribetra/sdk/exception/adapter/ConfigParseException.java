/*
 * Config error for adapter JSON that could not be read; the message names the adapter and the JSON
 * error is kept as the cause.
 */
package com.bribetra.sdk.exception.adapter;

import org.json.JSONException;

/**
 * A network adapter's config could not be read.
 */
public class ConfigParseException extends ConfigException {

    public ConfigParseException(String adapterName, JSONException cause) {
        super("Invalid config for adapter '" + adapterName + "': " + cause.getMessage());
        // ConfigException takes only a message, so the cause is attached here.
        this.initCause(cause);
    }
}
