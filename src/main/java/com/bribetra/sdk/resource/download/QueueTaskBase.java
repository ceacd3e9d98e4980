/*
 * The downloader link is set by scheduleResume before the task runs; complete() on a task that was
 * never scheduled does nothing.
 */
package com.bribetra.sdk.resource.download;

/**
 * Work a Downloader runs later, once, through scheduleResume. execute() must call complete(),
 * which lets the downloader schedule the next one.
 */
public abstract class QueueTaskBase {

    Downloader downloader = null;

    public QueueTaskBase() {
    }

    public abstract void execute();

    public final void complete() {
        Downloader owner = this.downloader;
        if (owner != null) {
            owner.resumeCompleted();
        }
    }
}
