/*
 * Process-wide singleton. add appends a path and a serialized body, then flushes on the calling
 * thread, handing each queued report to SdkBackend.post in the order it was added.
 */
package com.bribetra.sdk.util.config;

import com.bribetra.sdk.backend.SdkBackend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of reports on their way to the SDK's backend. Reports are sent in order as they are
 * added; clear() drops those not sent yet.
 */
public final class QueueManager {

    private static QueueManager instance = null;

    private final List<String[]> pending = new ArrayList<>();

    private QueueManager() {
    }

    public static synchronized QueueManager getInstance() {
        if (instance == null) {
            instance = new QueueManager();
        }
        return instance;
    }

    public void add(String path, JSONObject body) {
        synchronized (this.pending) {
            // The body is turned into a string now, so later changes to the JSONObject are not
            // sent.
            this.pending.add(new String[]{path, body.toString()});
        }
        this.flush();
    }

    public void clear() {
        synchronized (this.pending) {
            this.pending.clear();
        }
    }

    private void flush() {
        while (true) {
            String[] report;
            synchronized (this.pending) {
                if (this.pending.isEmpty()) {
                    return;
                }
                // The lock is held only while taking the head; the post runs outside it, so add
                // and clear on other threads are not blocked while a report is sent.
                report = this.pending.remove(0);
            }
            SdkBackend.post(report[0], report[1]);
        }
    }
}
