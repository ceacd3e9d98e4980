/*
 * Runs resource downloads on a small scheduled pool and counts how many are in flight, so callers
 * can check hasFreeSlot before submitting. A download is a Callable that returns a follow-up
 * Runnable, which runs on the same worker after the in-flight count drops. scheduleResume queues
 * one delayed QueueTaskBase and raises a flag that stays set until the task calls complete(), so
 * callers can tell a resume is already pending.
 */
package com.bribetra.sdk.resource.download;

import com.bribetra.sdk.model.config.CacheLimits;
import com.bribetra.sdk.notification.ConfigManager;
import com.bribetra.sdk.util.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs downloads on its own threads, at most as many at once as the config's maxParallelRequests,
 * and runs a delayed resume when asked.
 */
public class Downloader {

    private static final long RESUME_DELAY = 1000;
    private static Downloader instance = null;

    private final ConfigManager config;
    /**
     * Two worker threads are shared by downloads and delayed resumes; further tasks wait in the
     * pool's queue.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    /**
     * In-flight downloads: incremented in submit before the task even starts, and decremented once
     * its Callable ends.
     */
    private final AtomicInteger running = new AtomicInteger(0);
    private boolean resumeScheduled = false;

    public Downloader(ConfigManager config) {
        this.config = config;
    }

    /**
     * The downloader shared by the mediation managers.
     */
    public static synchronized Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader(ConfigManager.getInstance());
        }
        return instance;
    }

    public boolean hasFreeSlot() {
        CacheLimits limits = this.config.getConfig(true, true);
        // With no config, two slots are allowed. A configured value below 1 still allows one; for
        // example, maxParallelRequests 0 gives 1.
        int slots = limits != null ? Math.max(1, limits.maxParallelRequests) : 2;
        return this.running.get() < slots;
    }

    /**
     * Takes a slot at once. The download returns what to do once it is over, which runs after its
     * slot is freed.
     */
    public void submit(final Callable<Runnable> download) {
        this.running.incrementAndGet();
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                Runnable then = null;
                try {
                    then = download.call();
                } catch (Exception e) {
                    // A throwing download is only logged: its slot is still freed and no follow-up
                    // runs.
                    Logger.error("Downloader.submit", e);
                } finally {
                    Downloader.this.running.decrementAndGet();
                }
                if (then != null) {
                    // The follow-up runs after the decrement, so a listener that submits the next
                    // download already sees the freed slot.
                    then.run();
                }
            }
        });
    }

    public synchronized boolean isResumeScheduled() {
        return this.resumeScheduled;
    }

    public synchronized void scheduleResume(final QueueTaskBase task) {
        this.resumeScheduled = true;
        // Linking the task to this downloader is what lets its complete() clear the flag.
        task.downloader = this;
        this.executor.schedule(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }, RESUME_DELAY, TimeUnit.MILLISECONDS);
    }

    /**
     * Called from QueueTaskBase.complete() once the resumed task has finished.
     */
    synchronized void resumeCompleted() {
        this.resumeScheduled = false;
    }
}
