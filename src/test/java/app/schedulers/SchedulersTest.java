/*
 * Checks Schedulers.getIoScheduler: work subscribed on it runs on RxJava's cached IO threads, and
 * it honours an RxJavaPlugins IO handler. tearDown resets the plugins so the replaced scheduler
 * cannot leak into other tests.
 */
package app.schedulers;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class SchedulersTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void ioSchedulerRunsWorkOnIoThreads() {
        // blockingFirst waits for the emitted thread name, so the assertion sees the worker thread
        // rather than the test thread.
        String thread = Observable.fromCallable(() -> Thread.currentThread().getName())
                .subscribeOn(Schedulers.getIoScheduler()).blockingFirst();
        assertTrue(thread, thread.startsWith("RxCachedThreadScheduler"));
    }

    @Test
    public void ioSchedulerGoesThroughThePluginHook() {
        Scheduler replaced = io.reactivex.schedulers.Schedulers.trampoline();
        RxJavaPlugins.setIoSchedulerHandler(s -> replaced);
        assertSame(replaced, Schedulers.getIoScheduler());
    }
}
