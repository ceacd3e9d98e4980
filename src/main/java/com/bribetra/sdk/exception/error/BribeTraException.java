/*
 * Base of the SDK's errors for the integrator: a code, kept as reason, plus message lines that
 * print logs one by one, each tagged with the code.
 */
package com.bribetra.sdk.exception.error;

import com.bribetra.sdk.util.Logger;

import java.util.Collections;
import java.util.List;

/**
 * An SDK error told to the integrator. The reason is the error code, which a failed load hands to
 * AdCallback.onLoadError; the message lines are printed to the log.
 */
public class BribeTraException extends Exception {

    public final String reason;
    private final List<String> lines;

    public BribeTraException(String code, String message) {
        this(code, Collections.singletonList(message));
    }

    public BribeTraException(String code, List<String> lines) {
        // The exception's own message is the code and the first line only, e.g. "NO_FILL: No ad
        // available from any network."; an empty list leaves just "NO_FILL: ".
        super(code + ": " + (lines.isEmpty() ? "" : lines.get(0)));
        this.reason = code;
        this.lines = lines;
    }

    public void print() {
        for (String line : this.lines) {
            Logger.error("[" + this.reason + "] " + line);
        }
    }
}
