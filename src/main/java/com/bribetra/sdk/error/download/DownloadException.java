/*
 * Checked exception that carries a message and the underlying cause.
 */
package com.bribetra.sdk.error.download;

/**
 * A download could not be started.
 */
public class DownloadException extends Exception {

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
