/*
 * Builds three thread pools for each instance, plus two Looper-backed executors when the class
 * loads: one on the main thread and one on its own loader thread. The getters send background work
 * to the CPU pool, I/O to the one-thread serial pool and network work to the growing pool, so
 * callers reach each pool only through those methods.
 */
package app.executor;

import android.os.HandlerThread;
import android.os.Looper;

import app.search.base.ExecutorProvider;
import app.util.HandlerExecutor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AppFinderExecutors implements ExecutorProvider {
    public static final HandlerExecutor loaderExecutor;
    public static final HandlerExecutor mainThreadExecutor;

    public final ThreadPoolExecutor cpuExecutor;
    public final ThreadPoolExecutor ioExecutor;
    public final ThreadPoolExecutor serialExecutor;

    /**
     * Never below two, so a one-core device still gets a two-thread CPU pool.
     */
    public static final int CPU_COUNT = Math.max(Runtime.getRuntime().availableProcessors(), 2);

    public AppFinderExecutors() {
        final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
        final NamedThreadFactory threadFactory = new NamedThreadFactory("appFinder-cpuThreadPool", 0);
        // Core and maximum size are both CPU_COUNT and the queue is unbounded, so the pool never
        // grows past that count and extra tasks wait in the queue.
        cpuExecutor = new ThreadPoolExecutor(
                CPU_COUNT,
                CPU_COUNT,
                1,
                TimeUnit.SECONDS, workQueue, threadFactory);

        SynchronousQueue<Runnable> synchronousQueue = new SynchronousQueue<>();
        final NamedThreadFactory namedThreadFactory = new NamedThreadFactory("appFinder-ioThreadPool", 0);
        // A SynchronousQueue holds no tasks, so each one needs an idle thread or a new one, up to
        // 300. Past that the default policy throws RejectedExecutionException, and idle threads
        // end after 60 seconds.
        ioExecutor = new ThreadPoolExecutor(0, 300,
                60, TimeUnit.SECONDS, synchronousQueue, namedThreadFactory);

        LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>();
        final NamedThreadFactory namedThreadFactory1 = new NamedThreadFactory("appFinder-serial_task_executor", 0);

        // One thread runs tasks in the order they were submitted. Core time-out lets it end after
        // 60 ms idle, and a new thread starts with the next task.
        serialExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.MILLISECONDS, blockingQueue, namedThreadFactory1);
        serialExecutor.allowCoreThreadTimeOut(true);
    }

    @Override
    public final ThreadPoolExecutor getBackgroundExecutor() {
        return cpuExecutor;
    }

    @Override
    public final ThreadPoolExecutor getIoExecutor() {
        return serialExecutor;
    }

    @Override
    public final ThreadPoolExecutor getNetworkExecutor() {
        return ioExecutor;
    }

    static {
        final Looper mainLooper = Looper.getMainLooper();
        mainThreadExecutor = new HandlerExecutor(mainLooper, 1);
        // Started here and never quit, so the thread lasts as long as the process. getLooper
        // blocks until its Looper exists.
        HandlerThread handlerThread = new HandlerThread("appfinder-loader", 0);
        handlerThread.start();
        final Looper loaderLooper = handlerThread.getLooper();
        loaderExecutor = new HandlerExecutor(loaderLooper, 1);
    }
}
