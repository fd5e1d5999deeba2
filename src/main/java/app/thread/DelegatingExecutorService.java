/*
 * Wraps a ThreadPoolExecutor and forwards every ExecutorService call, and toString, to it
 * unchanged. Callers therefore see only the ExecutorService interface, while all queue, worker and
 * shutdown state stays in the wrapped pool.
 */
package app.thread;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DelegatingExecutorService implements ExecutorService {
    /**
     * Ten seconds converted to milliseconds, 10000.
     */
    public static final long shutdownTimeoutMillis = TimeUnit.SECONDS.toMillis(10);
    public static volatile int instances = 0;
    /**
     * The wrapped pool is shared state, so shutting down through this wrapper also shuts down the
     * pool for anyone else holding it.
     */
    public final ThreadPoolExecutor executor;

    public DelegatingExecutorService(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    public final boolean awaitTermination(long timeout, TimeUnit timeUnit) throws InterruptedException {
        return this.executor.awaitTermination(timeout, timeUnit);
    }

    public final void execute(Runnable runnable) {
        this.executor.execute(runnable);
    }

    public final boolean isShutdown() {
        return this.executor.isShutdown();
    }

    public final boolean isTerminated() {
        return this.executor.isTerminated();
    }

    public final void shutdown() {
        this.executor.shutdown();
    }

    /**
     * Returns the tasks that were queued but never started, as the pool reports them.
     */
    public final List shutdownNow() {
        return this.executor.shutdownNow();
    }

    public final String toString() {
        return this.executor.toString();
    }

    public final List invokeAll(Collection collection) throws InterruptedException {
        // Blocks until every task finishes; the futures come back in the same order as the
        // collection's iterator.
        return this.executor.invokeAll(collection);
    }

    public final Object invokeAny(Collection collection) throws InterruptedException, ExecutionException {
        // Blocks until one task completes without throwing and cancels the rest; if every task
        // fails, ExecutionException is thrown.
        return this.executor.invokeAny(collection);
    }

    public final Future submit(Runnable runnable) {
        return this.executor.submit(runnable);
    }

    public final List invokeAll(Collection collection, long timeout, TimeUnit timeUnit) throws InterruptedException {
        // Tasks still unfinished when the timeout expires are cancelled, and their futures report
        // cancellation.
        return this.executor.invokeAll(collection, timeout, timeUnit);
    }

    public final Object invokeAny(Collection collection, long timeout, TimeUnit timeUnit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return this.executor.invokeAny(collection, timeout, timeUnit);
    }

    public final Future submit(Runnable runnable, Object result) {
        // On completion the future yields the given result object rather than null.
        return this.executor.submit(runnable, result);
    }

    public final Future submit(Callable callable) {
        return this.executor.submit(callable);
    }
}
