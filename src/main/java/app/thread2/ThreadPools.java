/*
 * Builds the process-wide executors once, when the class is first loaded. Four executors are
 * created: a fixed-size CPU pool, an elastic pool for blocking work, a single-thread serial pool,
 * and a HandlerExecutor on the main looper. The fields after the static block are aliases that
 * point at the same objects.
 */
package app.thread2;

import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import app.executor.NamedThreadFactory;
import app.util.HandlerExecutor;

public abstract class ThreadPools {

    public static final TaskThreadPool cpuExecutor;

    public static final TaskThreadPool ioExecutor;

    public static final TaskThreadPool serialExecutor;

    public static final HandlerExecutor mainHandler;

    static {
        // The pool gets at least two threads even when the runtime reports a single processor.
        int availableProcessors = Math.max(Runtime.getRuntime().availableProcessors(), 2);
        cpuExecutor =
            new TaskThreadPool(
                availableProcessors,
                availableProcessors,
                1L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new NamedThreadFactory("cpuThreadPool", 1));
        // A SynchronousQueue holds no tasks, so each submission is handed to an idle thread or
        // starts a new one, up to 300 threads. Past that, the default policy rejects the task with
        // RejectedExecutionException.
        ioExecutor =
            new TaskThreadPool(
                0,
                300,
                60L,
                TimeUnit.SECONDS,
                new SynchronousQueue<>(),
                new NamedThreadFactory("ioThreadPool", 1));
        TaskThreadPool serialTaskExecutor =
            new TaskThreadPool(1, 1, 60L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new NamedThreadFactory("serial_task_executor", 1));
        // This lets the only thread exit after 60 ms idle, so the pool holds no thread between
        // bursts. Tasks still run one at a time in submission order from the FIFO queue.
        serialTaskExecutor.allowCoreThreadTimeOut(true);
        serialExecutor = serialTaskExecutor;
        mainHandler = new HandlerExecutor(Looper.getMainLooper(), 2);
    }

    // The names the callers read the pools under: background work goes to the io pool, UI work
    // to the main thread.
    public static final TaskThreadPool executor = ioExecutor;
    /**
     * Static fields initialize in textual order, so these aliases read values the static block has
     * already set. Moving them above the block would leave them null.
     */
    public static final TaskThreadPool backgroundExecutor = ioExecutor;
    public static final TaskThreadPool diskIO = ioExecutor;
    public static final HandlerExecutor mainExecutor = mainHandler;
    public static final HandlerExecutor main = mainHandler;
}
