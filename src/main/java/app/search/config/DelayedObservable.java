/*
 * Subscribes an observer on a given Scheduler. The observer receives a DisposableObserver wrapper
 * first, then a zero-delay task is scheduled and its handle is stored in that wrapper, so
 * disposing the wrapper also cancels the pending task.
 */
package app.search.config;

import com.google.common.util.concurrent.MultiKindRunnable;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.TimeUnit;

public final class DelayedObservable extends ContactHashes {
    public final Scheduler scheduler;

    public DelayedObservable(ObservableSource observableSource, Scheduler scheduler2) {
        super(observableSource);
        this.scheduler = scheduler2;
    }

    @Override
    public final void subscribeObserver(Observer observer) {
        DisposableObserver disposableObserver = new DisposableObserver(observer);
        observer.onSubscribe(disposableObserver);
        MultiKindRunnable dispatchRunnable = new MultiKindRunnable(9, this, disposableObserver, false);
        Scheduler scheduler2 = this.scheduler;
        // Throws NullPointerException here when the scheduler is null.
        scheduler2.getClass();
        // If the wrapper was already disposed, set disposes the scheduled task right away.
        DisposableHelper.set(disposableObserver, scheduler2.scheduleDirect(dispatchRunnable, 0L, TimeUnit.NANOSECONDS));
    }
}
