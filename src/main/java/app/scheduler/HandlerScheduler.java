/*
 * An RxJava Scheduler that runs work on one Android Handler's thread. createWorker hands out a
 * HandlerWorker on the same handler, and scheduleDirect posts a ScheduledRunnable as a delayed
 * message, returning it as the Disposable.
 */
package app.scheduler;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

public final class HandlerScheduler extends Scheduler {
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    // Creates a worker bound to this scheduler's handler.
    @Override
    public final Scheduler.Worker createWorker() {
        return new HandlerWorker(this.handler);
    }

    @Override
    public final Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }
        ScheduledRunnable scheduled = new ScheduledRunnable(this.handler, run);
        // TimeUnit.toMillis truncates, so a delay of 1500 microseconds is posted as 1 ms and
        // anything under 1 ms as 0.
        this.handler.sendMessageDelayed(Message.obtain(this.handler, scheduled), unit.toMillis(delay));
        return scheduled;
    }
}
