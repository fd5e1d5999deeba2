/*
 * A ThreadPoolExecutor whose threads come from a NamedThreadFactory. The beforeExecute and
 * afterExecute overrides only call the superclass, so task queuing, thread growth and rejection
 * follow the standard pool rules for the sizes and queue given to the constructor.
 */
package app.thread2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.executor.NamedThreadFactory;

public final class TaskThreadPool extends ThreadPoolExecutor {
    public TaskThreadPool(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit timeUnit, BlockingQueue queue, NamedThreadFactory threadFactory) {
        super(corePoolSize, maxPoolSize, keepAliveTime, timeUnit, queue, threadFactory);
        new ConcurrentHashMap<>();
        new ConcurrentHashMap<>();
        new ConcurrentHashMap<>();
    }

    @Override
    public final void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
    }

    @Override
    public final void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
    }
}
