/*
 * Builds RxJava's standard schedulers through RxJavaPlugins, so installed init hooks can replace
 * each default, and exposes the IO scheduler with the runtime hook applied. Each Callable task
 * returns the instance from its own holder class, so a scheduler is constructed only when its
 * holder is first loaded.
 */
package app.schedulers;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

public final class Schedulers {

    /**
     * Each init call hands its Callable to RxJavaPlugins, which by default invokes it at once, so
     * these fields are filled while Schedulers itself initializes.
     */
    static final Scheduler singleScheduler = RxJavaPlugins.initSingleScheduler(new SingleTask());

    static final Scheduler computationScheduler = RxJavaPlugins.initComputationScheduler(new ComputationTask());

    static final Scheduler ioScheduler = RxJavaPlugins.initIoScheduler(new IOTask());

    /**
     * The trampoline scheduler is taken directly and bypasses the init hooks; it runs queued work
     * on the calling thread.
     */
    static final Scheduler trampolineScheduler = TrampolineScheduler.instance();

    static final Scheduler newThreadScheduler = RxJavaPlugins.initNewThreadScheduler(new NewThreadTask());


    /**
     * Applies the current IO hook on every call, so a hook set after class initialization still
     * takes effect; with no hook the stored scheduler is returned.
     */
    public static Scheduler getIoScheduler() {
        return RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    static final class ComputationTask implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return ComputationHolder.instance;
        }
    }

    static final class NewThreadTask implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return NewThreadHolder.instance;
        }
    }

    static final class SingleTask implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return SingleHolder.instance;
        }
    }

    static final class IOTask implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoHolder.instance;
        }
    }

    // Holders create each scheduler lazily on first access.
    static final class IoHolder {
        static final Scheduler instance = new IoScheduler();
    }

    static final class ComputationHolder {
        static final Scheduler instance = new ComputationScheduler();
    }

    static final class SingleHolder {
        static final Scheduler instance = new SingleScheduler();
    }

    static final class NewThreadHolder {
        static final Scheduler instance = new NewThreadScheduler();
    }
}
