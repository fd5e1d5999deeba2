/*
 * Runnable wrapper around a Kotlin Function0 whose behaviour depends on which constructor built
 * it. The two-argument constructor sets mode 0: run catches any Throwable from the task and logs
 * its message under the TracerHandlerThread tag. The one-argument constructor sets mode 1, where
 * exceptions reach the caller of run.
 */
package app.cache.base;

import kotlin.jvm.functions.Function0;
import logging.Logger;

/**
 * Runs a task; mode 0 catches and logs any failure, mode 1 runs it directly.
 */
public final class MainThreadTaskRunnable implements Runnable {

    public final int mode;

    public final Function0 task;

    /**
     * The handler argument is not stored; only the mode and task are kept.
     */
    public MainThreadTaskRunnable(TracerHandlerBase handler, Function0 task) {
        mode = 0;
        this.task = task;
    }

    public MainThreadTaskRunnable(Function0 task) {
        mode = 1;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Function0 action = this.task;
                Throwable error = null;
                try {
                    action.invoke();
                } catch (Throwable th) {
                    error = th;
                }
                if (error != null) {
                    String message = error.getMessage();
                    // A Throwable without a message, such as a bare NullPointerException, still
                    // logs a fixed text.
                    if (message == null) {
                        message = "Unknown error occurred";
                    }
                    Logger.error("TracerHandlerThread", message);
                }
                break;
            default:
                this.task.invoke();
                break;
        }
        return;
    }
}
