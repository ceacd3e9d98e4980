/*
 * Thin wrappers over android.util.Log that log every SDK message under the same tag.
 */
package com.bribetra.sdk.util;

import android.util.Log;

/**
 * SDK log, under one tag. Format strings use String.format; a Throwable given as last argument is
 * logged with its stack trace.
 */
public final class Logger {

    private static final String TAG = "BribeTra";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warning(String format, Object... args) {
        // With no arguments the format is logged as is, so a literal '%' needs no escaping. A
        // trailing Throwable is both a format argument and the logged exception.
        Log.w(TAG, args.length == 0 ? format : String.format(format, args), lastThrowable(args));
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    /**
     * Takes exactly one format argument; the throwable is logged with its stack trace, not
     * formatted.
     */
    public static void error(String format, Object arg, Throwable throwable) {
        Log.e(TAG, String.format(format, arg), throwable);
    }

    private static Throwable lastThrowable(Object[] args) {
        // Only the last argument is checked; a Throwable in any other position is just formatted
        // as text.
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
