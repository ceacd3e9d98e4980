/*
 * Turns a Throwable into the text that printStackTrace writes, causes included, for use in error
 * reports.
 */
package com.bribetra.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionFormatter {

    private ExceptionFormatter() {
    }

    /**
     * The throwable with its stack trace, as text.
     */
    public static String format(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // A null throwable throws NullPointerException here, which is why ErrorReporter checks for
        // null before calling.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
