package com.bribetra.sdk.resource.cache;

import com.bribetra.sdk.error.download.DownloadException;
import com.bribetra.sdk.model.resource.CacheResource;
import com.bribetra.sdk.notification.ConfigManager;
import com.bribetra.sdk.resource.download.Downloader;
import com.bribetra.sdk.resource.download.QueueTaskBase;
import com.bribetra.sdk.util.Backoff;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gestion de la queue de téléchargement des ressources
 */
public final class ResourceDownloadQueue
        implements DownloadTask.DownloadListener {

    /**
     * Comparator des Resource par priorité et laps de temps avant le prochain téléchargement
     */
    static final class ResourcePriorityComparator implements Comparator {

        /**
         * Shorter remaining delay comes first. With equal delays, the higher priority comes first;
         * with equal priority, the larger sequence does. Example: delays of 0 and 500 ms put the 0
         * ms resource first, whatever the priorities.
         */
        @Override
        public final int compare(Object o1, Object o2) {

            CacheResource r1 = (CacheResource) o1;
            CacheResource r2 = (CacheResource) o2;

            long time1 = r1.getRemainingDelay();
            long time2 = r2.getRemainingDelay();

            if (time1 <= time2) {

                if (time1 < time2) {

                    return -1;

                }

            } else {

                return 1;

            }

            int priority1 = r1.priority;
            int priority2 = r2.priority;

            if (priority1 == priority2) {

                // Equal priority: the larger sequence, i.e. the most recent enqueue or re-enqueue,
                // is polled first.
                return r1.sequence.intValue() > r2.sequence.intValue() ? -1 : 1;

            }

            // A larger priority number sorts earlier.
            return priority1 < priority2 ? 1 : -1;

        }

    }

    // La séquence correspond à un numéro croissant qui permet d'égaliser l'ordonnancement des
    // ressources dans la queue.
    private AtomicInteger sequence = new AtomicInteger(0);

    // La queue proprement dite
    private final Queue<CacheResource> queue = new PriorityBlockingQueue<>(
            1,
            new ResourcePriorityComparator()
    );

    // La liste des tâches de téléchargement en cours
    private final Set<DownloadTask> activeTasks = new HashSet<DownloadTask>();

    private Downloader downloader = null;

    /**
     * True while a delayed resume is scheduled; QueueResumer sets it back to false.
     */
    AtomicBoolean draining = new AtomicBoolean(false);

    /**
     * While true, enqueue returns its argument without queueing it.
     */
    private boolean paused = false;

    private final QueueTaskBase drainTask = new QueueResumer(this);

    public ResourceDownloadQueue(final ConfigManager config) {

        super();

        this.downloader = new Downloader(config);

    }

    /**
     * Retourne true si la ressource a une tâche de téléchargement en cours de traitement
     */
    private boolean isActive(CacheResource resource) {

        // activeTasks is guarded by the queue's monitor, like every other access to it in this
        // class.
        synchronized (this.queue) {

            for (DownloadTask task : this.activeTasks) {

                if (task.resource.key.equals(resource.key)) {

                    return true;

                }

            }

            return false;

        }

    }

    /**
     * Enlève une tâche de téléchargement active
     */
    private void removeActive(DownloadTask downloadTask) {

        synchronized (this.queue) {

            this.activeTasks.remove(downloadTask);

        }

    }

    /**
     * Ajoute une ressource dans la queue et vide ce qu'il y a à vider. Retourne la ressource en
     * question
     */
    public final synchronized CacheResource enqueue(CacheResource resource) {

        // There are three outcomes by key. A new key is queued and drained. A key being downloaded
        // returns the active resource, with its reference count unchanged. A key still waiting
        // gets a fresh sequence, the new state listener and one more reference, and the queued
        // instance is returned.
        CacheResource result = resource;

        if (this.paused) {

            // Retour
            return result;

        }

        synchronized (this.queue) {

            // On va tâcher d'intégrer la ressource à la queue
            CacheResource existingResource = this.findResource(resource.key);

            if (existingResource == null) {

                // L'entrée n'est pas encore dans la queue, on va l'y ajouter en lui associant
                // un index

                // A fresh sequence number; among equal delay and priority, the latest enqueue is
                // downloaded first.
                resource.sequence = this.sequence.getAndIncrement();

                this.queue.add(resource);

                // On lance le vidage
                this.drain();

            } else if (this.isActive(resource)) {

                // La ressource a une tâche de téléchargement en cours

                result = existingResource;

            } else {

                // L'entrée est déjà dans la queue mais on updatera le index et le callback
                // qui vont lui être associé
                // Dans ce cas, la ressource qui va être retournée sera celle de la queue,
                // et pas la nouvelle
                existingResource.sequence = this.sequence.getAndIncrement();
                existingResource.stateListener = resource.stateListener;

                result = existingResource;

                existingResource.refCount.incrementAndGet();

                // Removing and adding again is needed because PriorityBlockingQueue does not
                // reorder an element whose sort key changed. The new sequence only takes effect on
                // re-insertion.
                this.queue.remove(result);

                this.queue.add(result);

            }

        }

        return result;

    }

    /**
     * Récupère une ressource par sa clé. Elle peut soit être en cours de téléchargement,
     * soit enqueued
     */
    private CacheResource findResource(String key) {

        // Active tasks are searched before the waiting queue. Returns null when the key is in
        // neither.
        synchronized (this.queue) {

            for (DownloadTask task : this.activeTasks) {

                if (task.resource.key.equals(key)) {

                    return task.resource;

                }

            }

            for (CacheResource resource : this.queue) {

                if (resource.key.equals(key)) {

                    return resource;

                }

            }

        }

        return null;

    }

    @Override
    public final void onTaskCancelled(DownloadTask task) {

        // Frees the active slot, and the drain below lets a waiting resource take it.
        this.removeActive(task);

        CacheResource resource = task.resource;

        CacheResource.ResourceStateListener listener = resource.stateListener;

        if (listener != null) {

            listener.onCancelled(resource);

        }

        this.drain();

    }

    public final void release(String key) {

        synchronized (this.queue) {

            // On va checker d'abord si la ressource est en ressource active
            CacheResource resource = this.findResource(key);

            if (resource == null) {

                // La ressource n'est pas ni active, ni enqueuée
                return;

            }

            // Si la ressource a été libérée, on l'enlève de la queue
            if (resource.refCount.decrementAndGet() == 0) {

                resource.release();

                this.queue.remove(resource);

            }

        }

    }

    @Override
    public final void onTaskSucceeded(DownloadTask task) {

        // The task is removed from the active set first, so the freed slot and key are visible to
        // the listener and to drain.
        this.removeActive(task);

        CacheResource resource = task.resource;

        CacheResource.ResourceStateListener listener = resource.stateListener;

        if (listener != null) {

            // La ressource en question dispose d'un listener
            listener.onDownloaded(resource);

        }

        // On relance le vidage
        this.drain();

    }

    @Override
    public final void onTaskFailed(DownloadTask task, int attempts, boolean serverReached, boolean internal) {

        this.removeActive(task);

        CacheResource resource = task.resource;

        CacheResource.ResourceStateListener listener = resource.stateListener;

        // Only internal errors are retried, and only while attempts is below maxRetries. attempts
        // also feeds Backoff.computeDelay, together with serverReached.
        if (internal && attempts < resource.maxRetries) {

            // C'est une erreur interne mais on va retenter
            // On requeue simplement en augmentant le delay d'attente...
            resource.retryDelay = Backoff.computeDelay(attempts, serverReached);

            resource.lastAttemptTime = System.currentTimeMillis();

            synchronized (this.queue) {

                // Re-added with its old sequence; the retry delay decides its place.
                this.queue.add(resource);

            }

        } else {

            // L'erreur n'est pas interne ou on a atteint le maximum de retentatives
            listener.onFailed(resource);

        }

        // On relance le vidage
        this.drain();

    }

    /**
     * Vide tant qu'il y a des éléments en attente et que les pipelines ne sont pas toutes utilisées
     */
    final void drain() {

        // Starts downloads while a slot is free. A resource whose remaining delay is not 0 is put
        // back, and the draining flag allows at most one delayed resume at a time.
        synchronized (this.queue) {

            // On démarre le téléchargement de tant qu'il y a de la place et qu'il y a de la ressource
            while (this.queue.size() > 0
                    && this.downloader.hasFreeSlot()) {

                // On extrait le premier élement
                CacheResource resource = this.queue.poll();

                // S'il y a une ressource à pop et que son téléchargement n'est pas backoffé...
                if (resource != null) {

                    // A DownloadException from prepare or submit puts the resource back in the
                    // queue and stops this drain, so it is not taken again at once.
                    DownloadTask task = null;

                    try {

                        if (resource.getRemainingDelay() == 0) {

                            // Il n'y a pas de backoff sur la ressource
                            // On l'enqueue pour téléchargement
                            task = new DownloadTask(resource);

                            task.listener = this;

                            // Registered as active before submission, so findResource and isActive
                            // see it during the download.
                            this.activeTasks.add(task);

                            this.downloader.submit(task.prepare());

                            continue;

                        }

                        // La ressource est en backoff : on programme une reprise différée du vidage
                        if (!this.downloader.isResumeScheduled()
                                && this.draining.compareAndSet(false, true)) {

                            // On enfile à nouveau la ressource
                            this.queue.add(resource);

                            // On va déclencher le vidage plus tard
                            this.downloader.scheduleResume(this.drainTask);

                            // Every queued resource waits at least as long as this one, which
                            // comes first, so the drain stops until the resume.
                            break;

                        }

                        // A resume is already pending, so the resource is simply put back.
                        this.queue.add(resource);

                        break;

                    } catch (DownloadException e) {

                        // On réajoute la ressource
                        this.activeTasks.remove(task);
                        this.queue.add(resource);

                        break;

                    }

                }

            }

        }

    }

}
