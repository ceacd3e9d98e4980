/*
 * Integration error whose logged lines are the message first and then each step in order, all
 * under the INTEGRATION_ERROR code.
 */
package com.bribetra.sdk.exception.integration;

import com.bribetra.sdk.exception.error.BribeTraException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's integration of the SDK is wrong; the message says what to do about it.
 */
public class IntegrationException extends BribeTraException {

    public IntegrationException(String message, List<String> steps) {
        super("INTEGRATION_ERROR", linesOf(message, steps));
    }

    /**
     * Builds a new list, so the caller's steps list is left unchanged; only the message reaches
     * getMessage, as the first line.
     */
    private static List<String> linesOf(String message, List<String> steps) {
        List<String> lines = new ArrayList<>();
        lines.add(message);
        lines.addAll(steps);
        return lines;
    }
}
