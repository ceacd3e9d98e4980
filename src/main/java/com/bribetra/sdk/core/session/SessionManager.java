/*
 * Tracks a session id in a singleton. Each start call keeps the current id, or creates a new
 * random one when none exists or more than thirty minutes have passed since the previous call.
 */
package com.bribetra.sdk.core.session;

import android.content.Context;

import java.util.UUID;

/**
 * The user's session: a new one starts when the SDK is used after half an hour without use.
 */
public final class SessionManager {

    /**
     * Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    private static final long SESSION_TIMEOUT = 30 * 60 * 1000;
    private static SessionManager instance = null;

    private String sessionId = null;
    private long lastUse = 0;

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public synchronized void start(Context context) {
        long now = System.currentTimeMillis();
        // A gap of exactly 1,800,000 ms keeps the session; 1,800,001 ms starts a new one.
        if (this.sessionId == null || now - this.lastUse > SESSION_TIMEOUT) {
            this.sessionId = UUID.randomUUID().toString();
        }
        // Every call moves lastUse forward, so regular use keeps one session going indefinitely.
        this.lastUse = now;
    }
}
