/*
 * Creates pool threads named by a prefix plus a running count, wrapping each task in a
 * SearchResultTask bound to this factory. Every type value gives the same counter, prefix and
 * priority, and builds the thread the same way.
 */
package app.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import app.feed.SearchResultTask;

public final class NamedThreadFactory implements ThreadFactory {
    public final int type;
    /**
     * One counter per factory. incrementAndGet starts the suffix at 1, so the prefix
     * appFinder-cpuThreadPool yields appFinder-cpuThreadPool1, then appFinder-cpuThreadPool2, and
     * names stay unique even when threads call at the same time.
     */
    public final AtomicInteger threadCount;
    public final String namePrefix;
    /**
     * Integer.MAX_VALUE for every type; the wrapping task reads it through this factory.
     */
    public final int priority;

    public NamedThreadFactory(String namePrefix, int type) {
        this.type = type;
        switch (type) {
            case 1:
                threadCount = new AtomicInteger(0);
                this.namePrefix = namePrefix;
                priority = Integer.MAX_VALUE;
                break;
            case 2:
                threadCount = new AtomicInteger(0);
                this.namePrefix = namePrefix;
                priority = Integer.MAX_VALUE;
                break;
            default:
                threadCount = new AtomicInteger(0);
                this.namePrefix = namePrefix;
                priority = Integer.MAX_VALUE;
                break;
        }
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Every type's thread body is SearchResultTask kind 6, which applies the priority and then
        // runs the task. Naming and stack size are the same in every branch.
        switch (type) {
            case 0: {
                // A null group lets Thread choose the default group for the calling thread.
                return new Thread(null,
                        new SearchResultTask(6, this, runnable),
                        namePrefix + threadCount.incrementAndGet(),
                        -524288L);
            }
            case 1: {
                return new Thread(null,
                        new SearchResultTask(6, this, runnable),
                        namePrefix + threadCount.incrementAndGet(),
                        -524288L);
            }
            default: {
                return new Thread(null,
                        new SearchResultTask(6, this, runnable),
                        namePrefix + threadCount.incrementAndGet(),
                        -524288L);
            }
        }
    }
}
