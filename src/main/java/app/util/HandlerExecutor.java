/*
 * Adapts an Android Handler to the ExecutorService interface so that work runs on one looper's
 * thread. execute runs a task inline when the caller is already on that looper and posts it
 * otherwise. The submit and invoke methods inherited from AbstractExecutorService wrap tasks and
 * pass them to execute. The executor cannot be shut down: shutdown, shutdownNow and
 * awaitTermination throw UnsupportedOperationException, and both status checks return false.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A {@link java.util.concurrent.Executor} which runs runnables directly when
 * called on the {@link android.os.Handler}'s looper and posts them to the
 * handler otherwise.
 */
public final class HandlerExecutor extends AbstractExecutorService {
    /** The handler. */
    public final Handler handler;
    /**
     * Each switch branch on mode holds the same code, so any value gives the same behavior.
     */
    public final int mode;

    /**
     * Creates an executor which runs commands on a handler for the given looper.
     *
     * @param handler the looper
     * @param mode the mode
     */
    public HandlerExecutor(Looper handler, int mode) {
        this.mode = mode;
        // Any mode creates a Handler bound to the given looper, so posted runnables run on that
        // looper's thread.
        switch (mode) {
            case 1:
                this.handler = new Handler(handler);
                break;
            case 2:
                this.handler = new Handler(handler);
                break;
            default:
                this.handler = new Handler(handler);
                break;
        }
    }

    @Override
    public void shutdown() {
        switch (mode) {
            case 0:
                throw new UnsupportedOperationException();
            case 1:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public List shutdownNow() {
        switch (mode) {
            case 0:
                throw new UnsupportedOperationException();
            case 1:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Always false, as nothing ever stops this executor.
     */
    @Override
    public boolean isShutdown() {
        switch (mode) {
            case 0:
                return false;
            case 1:
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean isTerminated() {
        switch (mode) {
            case 0:
                return false;
            case 1:
                return false;
            default:
                return false;
        }
    }

    /**
     * Unsupported in any mode, since there is no shutdown to wait for.
     */
    @Override
    public boolean awaitTermination(long theAdScope, TimeUnit callback) {
        switch (mode) {
            case 0:
                throw new UnsupportedOperationException();
            case 1:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void execute(Runnable runnable) {
        switch (mode) {
            case 0:
                Handler handler = this.handler;
                // Looper.myLooper() is null on a thread with no looper, so such callers always
                // post. An inline runnable has finished before execute returns, while a posted one
                // runs later in the handler's queue order.
                if (handler.getLooper() == Looper.myLooper()) {
                    runnable.run();
                } else {
                    handler.post(runnable);
                }
                return;
            case 1:
                Handler handler2 = this.handler;
                if (handler2.getLooper() == Looper.myLooper()) {
                    runnable.run();
                } else {
                    handler2.post(runnable);
                }
                return;
            default:
                Handler handler3 = this.handler;
                if (handler3.getLooper() == Looper.myLooper()) {
                    runnable.run();
                } else {
                    handler3.post(runnable);
                }
                return;
        }
    }
}
