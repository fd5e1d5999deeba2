/*
 * Builds named threads: each task is wrapped in a RunnableWrapper holding this factory and run on
 * a mode-0 PriorityThread. The name is made from a fixed prefix, the factory's name and a
 * per-factory counter.
 */
package app.thread;

import app.common.RunnableWrapper;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final BackgroundThreadFactory delegate;
    public final boolean daemon;
    public final String name;
    public final ThreadPolicy policy;
    public final AtomicInteger threadCount = new AtomicInteger();

    public NamedThreadFactory(BackgroundThreadFactory backgroundThreadFactory, String name, boolean daemon) {
        // Every factory uses the DEFAULT policy; the constructor takes no policy argument.
        ThreadPolicy threadPolicy = ThreadPolicy.DEFAULT;
        this.delegate = backgroundThreadFactory;
        this.name = name;
        this.policy = threadPolicy;
        this.daemon = daemon;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        RunnableWrapper wrapped = new RunnableWrapper(6, this, runnable, false);
        // Throws NullPointerException if the delegate is null; the thread is built directly rather
        // than through the delegate.
        this.delegate.getClass();
        Thread thread = new PriorityThread(0, wrapped);
        // The counter is atomic, so concurrent calls get distinct numbers: name "source" yields
        // glide-source-thread-0, then glide-source-thread-1.
        thread.setName("glide-" + this.name + "-thread-" + this.threadCount.getAndIncrement());
        return thread;
    }
}
