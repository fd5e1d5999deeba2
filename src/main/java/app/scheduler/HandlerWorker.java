/*
 * An RxJava worker that posts each task as a delayed message on one Handler and can cancel them
 * all together; messages carry the worker as their tag, and the volatile disposed flag stops new
 * posts after disposal.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Message;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.TimeUnit;

public final class HandlerWorker extends Scheduler.Worker {
    /**
     * Volatile so a dispose on one thread is seen by schedule running on another.
     */
    public volatile boolean disposed;
    public final Handler handler;

    public HandlerWorker(Handler handler) {
        this.handler = handler;
    }

    // Disposes the worker and drops every message it posted.
    @Override
    public final void dispose() {
        this.disposed = true;
        this.handler.removeCallbacksAndMessages(this);
    }

    @Override
    public final boolean isDisposed() {
        return this.disposed;
    }

    @Override
    public final Disposable schedule(Runnable runnable, long delay, TimeUnit unit) {
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }
        // A disposed worker posts nothing and hands back the shared empty disposable.
        if (this.disposed) {
            return EmptyDisposable.INSTANCE;
        }
        ScheduledRunnable scheduled = new ScheduledRunnable(this.handler, runnable);
        Message message = Message.obtain(this.handler, scheduled);
        // Tagging the message with this worker is what lets dispose remove it through
        // removeCallbacksAndMessages(this).
        message.obj = this;
        this.handler.sendMessageDelayed(message, unit.toMillis(delay));
        // Re-checks after posting: if dispose ran between the first check and the send, this
        // message may have escaped its removal, so it is removed here instead.
        if (!this.disposed) {
            return scheduled;
        }
        this.handler.removeCallbacks(scheduled);
        return EmptyDisposable.INSTANCE;
    }
}
