package tasks;

import java.util.concurrent.Executor;

import app.thread2.ThreadPools;

/** The executor that parallel query tasks are submitted to: the shared I/O pool. */
public final class TaskInfo {
    public final Executor executor = ThreadPools.ioExecutor;
}
