package app.cache.base;

import logging.Logger2;

/**
 * Runs a task; mode 0 catches and logs any failure, mode 1 runs it directly.
 */
public final class MainThreadTaskRunnable implements Runnable {

    public final int mode;

    public final tc.a task;

    /**
     * The handler argument is not stored; choosing this constructor only selects mode 0.
     */
    public MainThreadTaskRunnable(TracerHandlerBase handler, tc.a task) {
        mode = 0;
        this.task = task;
    }

    public MainThreadTaskRunnable(tc.a task) {
        mode = 1;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                tc.a action = this.task;
                Object result = ec.z_2.a;
                // Every Throwable from the task is caught here, so its failure does not escape
                // run().
                try {
                    action.invoke();
                } catch (Throwable th) {
                    result = h4.a.j(th);
                }
                Throwable error = ec.m_2.a(result);
                if (error != null) {
                    String message = error.getMessage();
                    if (message == null) {
                        // Falls back to fixed text so the log line is never empty.
                        message = "Unknown error occurred";
                    }
                    Logger2.error("TracerHandlerThread", message);
                }
                break;
            default:
                // In mode 1, any exception from the task propagates to the caller.
                this.task.invoke();
                break;
        }
        return;
    }
}
