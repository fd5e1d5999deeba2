package app.scheduler;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import android.os.Handler;

public final class ScheduledRunnable implements Runnable, Disposable {
    public final Handler handler;
    public final Runnable runnable;
    public volatile boolean disposed;

    public ScheduledRunnable(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    // Disposes the task by removing it from the handler queue.
    @Override
    public final void dispose() {
        this.handler.removeCallbacks(this);
        this.disposed = true;
    }

    @Override
    public final boolean isDisposed() {
        return this.disposed;
    }

    @Override
    public final void run() {
        try {
            this.runnable.run();
        } catch (Throwable e) {
            // Errors from the task go to RxJavaPlugins.onError instead of propagating into the handler's looper.
            RxJavaPlugins.onError(e);
        }
    }
}
