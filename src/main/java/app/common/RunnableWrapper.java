package app.common;

import android.os.StrictMode;

import app.thread.NamedThreadFactory;

/**
 * A Runnable that wraps another, picked by kind. Kind 6: a NamedThreadFactory's thread body; with
 * preventNetwork set it forbids network use on the thread, then runs the task and hands anything
 * it throws to the factory's policy.
 */
public final class RunnableWrapper implements Runnable {
    public final int kind;
    public final Object owner;
    public final Runnable runnable;
    public final boolean preventNetwork;

    public RunnableWrapper(int kind, Object owner, Runnable runnable, boolean preventNetwork) {
        this.kind = kind;
        this.owner = owner;
        this.runnable = runnable;
        this.preventNetwork = preventNetwork;
    }

    @Override
    public void run() {
        if (preventNetwork) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
        }
        try {
            runnable.run();
        } catch (Throwable t) {
            ((NamedThreadFactory) owner).policy.handle(t);
        }
    }
}
