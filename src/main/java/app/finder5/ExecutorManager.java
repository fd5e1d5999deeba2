/*
 * Holds the process-wide thread pools for search work, plus executors bound to the main thread.
 * Loading the class also starts a separate looper thread. The shared instance in executors owns
 * three pools: a fixed pool sized to the CPU count, a pool that starts threads on demand, and a
 * one-thread serial pool. The three ExecutorProvider getters hand these pools out.
 */
package app.finder5;

import android.os.HandlerThread;
import android.os.Looper;

import app.util.HandlerExecutor;

import app.search.base.ExecutorProvider;

import app.executor.NamedThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorManager implements ExecutorProvider {
    /**
     * The count is never below 2, even on a single-core device; for example, 1 reported processor
     * gives 2.
     */
    public static final int CPU_COUNT = Math.max(Runtime.getRuntime().availableProcessors(), 2);
    public static final HandlerExecutor MAIN_HANDLER = new HandlerExecutor(Looper.getMainLooper(), 0);
    /** The shared executors, whose handler posts results to the main thread. */
    public static final ExecutorManager executors = new ExecutorManager();
    public final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
    public final ThreadPoolExecutor cpuExecutor;
    public final ThreadPoolExecutor ioExecutor;
    public final ThreadPoolExecutor serialExecutor;

    static {
        HandlerThread handlerThread = new HandlerThread("appfinder-loader", 0);
        handlerThread.start();
        // The loader thread's executor is created but not kept.
        new HandlerExecutor(handlerThread.getLooper(), 0);
    }

    public ExecutorManager() {
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // The pool is fixed at CPU_COUNT threads, and extra tasks wait in the unbounded queue
        // instead of being rejected.
        this.cpuExecutor = new ThreadPoolExecutor(CPU_COUNT, CPU_COUNT, 1L, timeUnit, new LinkedBlockingQueue(), new NamedThreadFactory("appFinder-cpuThreadPool", 2));
        // A SynchronousQueue holds no tasks, so each submit either reuses an idle thread or starts
        // a new one, up to 300. Idle threads die after 60 s. A task submitted while all 300
        // threads are busy is rejected with RejectedExecutionException.
        this.ioExecutor = new ThreadPoolExecutor(0, 300, 60L, timeUnit, new SynchronousQueue(), new NamedThreadFactory("appFinder-ioThreadPool", 2));
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new NamedThreadFactory("appFinder-serial_task_executor", 2));
        // The single thread may exit after 60 ms idle, so the pool keeps no thread between bursts.
        // Tasks still run one at a time, in submission order.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        this.serialExecutor = threadPoolExecutor;
    }

    @Override // app.search.base.ExecutorProvider
    public final ThreadPoolExecutor getBackgroundExecutor() {
        return this.cpuExecutor;
    }

    @Override // app.search.base.ExecutorProvider
    public final ThreadPoolExecutor getIoExecutor() {
        // Returns the single-thread serial pool, so work taken through this getter runs strictly
        // one task at a time.
        return this.serialExecutor;
    }

    @Override // app.search.base.ExecutorProvider
    public final ThreadPoolExecutor getNetworkExecutor() {
        // Returns the on-demand pool of up to 300 threads.
        return this.ioExecutor;
    }
}
