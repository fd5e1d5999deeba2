package app.scheduler;

import K.f_2;

import android.os.Handler;

public final class ScheduledRunnable implements Runnable, Qb.b_2 {
    public final Handler handler;
    public final Runnable runnable;

    public ScheduledRunnable(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    // Disposes the task by removing it from the handler queue.
    @Override
    public final void a() {
        this.handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        try {
            this.runnable.run();
        } catch (Throwable e) {
            // Errors from the task go to f_2.r instead of propagating into the handler's looper.
            f_2.r(e);
        }
    }
}
