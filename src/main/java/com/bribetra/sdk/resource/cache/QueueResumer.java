package com.bribetra.sdk.resource.cache;

import com.bribetra.sdk.resource.download.QueueTaskBase;

/**
 * Tâche de déclenchement de l'écoulement de la queue
 */
final class QueueResumer extends QueueTaskBase {

    final ResourceDownloadQueue queue;

    QueueResumer(final ResourceDownloadQueue queue) {

        super();

        this.queue = queue;

    }

    /**
     * The draining flag is cleared before drain(). While the flag stays true, drain cannot
     * schedule another resume for resources still in backoff.
     */
    @Override
    public final void execute() {

        this.complete();

        // L'IO est échue, tout peut reprendre
        this.queue.draining.compareAndSet(true, false);

        // Et c'est le moment d'appeler le vidage de queue
        this.queue.drain();

    }

}
