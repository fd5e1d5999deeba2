// Stand-in for the thread factory Guava's ThreadFactoryBuilder builds, as the app names it: it hands
// each thread to the backing factory and numbers the threads it made.
package com.google.common.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NumberedThreadFactory implements ThreadFactory {
    private final ThreadFactory backing;
    private final AtomicLong count;

    public NumberedThreadFactory(ThreadFactory backing, AtomicLong count, int kind) {
        this.backing = backing;
        this.count = count;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = backing.newThread(runnable);
        thread.setName(thread.getName() + " #" + count.getAndIncrement());
        return thread;
    }
}
