package app.scheduler;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

public final class HandlerWorker extends Ob.e_2 {
    public volatile boolean disposed;
    public final Handler handler;

    public HandlerWorker(Handler handler) {
        this.handler = handler;
    }

    // Disposes the worker and drops every message it posted.
    @Override
    public final void a() {
        this.disposed = true;
        this.handler.removeCallbacksAndMessages(this);
    }

    @Override
    public final Qb.b_2 b(Runnable runnable, TimeUnit unit) {
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }
        if (this.disposed) {
            return Sb.b_2.INSTANCE;
        }
        ScheduledRunnable scheduled = new ScheduledRunnable(this.handler, runnable);
        Message message = Message.obtain(this.handler, scheduled);
        // Tagging the message with this worker lets a() remove all of them in one call.
        message.obj = this;
        this.handler.sendMessageDelayed(message, unit.toMillis(0));
        // Disposal is checked again. If a() ran while posting, the new task is removed and a no-op
        // handle is returned.
        if (!this.disposed) {
            return scheduled;
        }
        this.handler.removeCallbacks(scheduled);
        return Sb.b_2.INSTANCE;
    }
}
