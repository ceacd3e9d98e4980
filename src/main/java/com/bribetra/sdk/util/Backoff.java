/*
 * Computes retry delays in milliseconds from the attempt count and whether the server answered.
 */
package com.bribetra.sdk.util;

/**
 * Wait before retrying a failed download: doubles with each attempt, up to a minute. A server
 * that answered with an error gets a longer first wait than an unreachable one.
 */
public final class Backoff {

    private static final long MAX_DELAY = 60 * 1000;

    private Backoff() {
    }

    public static long computeDelay(int attempt, boolean serverReached) {
        long base = serverReached ? 5000 : 1000;
        // Capping the shift at 10 keeps it far from overflow. For example, an unreachable attempt
        // 3 gives 1000<<3 = 8000, and a server-reached attempt 4 gives 80000, capped to 60000.
        return Math.min(MAX_DELAY, base << Math.min(attempt, 10));
    }
}
