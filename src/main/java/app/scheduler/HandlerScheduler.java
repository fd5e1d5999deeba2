package app.scheduler;

import Ob.f_2;

import android.os.Handler;
import android.os.Message;

import com.google.common.util.concurrent.I_2;

import java.util.concurrent.TimeUnit;

public final class HandlerScheduler extends f_2 {
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    // Creates a worker bound to this scheduler's handler.
    @Override
    public final Ob.e_2 a() {
        return new HandlerWorker(this.handler);
    }

    @Override
    public final Qb.b_2 b(I_2 run, TimeUnit unit) {
        // A null unit is rejected before anything is posted.
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }
        ScheduledRunnable scheduled = new ScheduledRunnable(this.handler, run);
        // Unlike HandlerWorker, the message carries no obj tag, so only the returned handle can
        // cancel it.
        this.handler.sendMessageDelayed(Message.obtain(this.handler, scheduled), unit.toMillis(0));
        return scheduled;
    }
}
