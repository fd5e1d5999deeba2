package app.executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;


/**
 * Each thread is named with the prefix plus a per-factory counter that starts at 1, for example
 * "appFinder-cpuThreadPool1", then "appFinder-cpuThreadPool2".
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final int type;
    public final AtomicInteger threadCount;
    public final String namePrefix;
    public final int priority;

    /**
     * Every type sets the same three fields. Only newThread branches on the type.
     */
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
        // The type picks which class is built from this factory and the task to serve as the
        // thread's body. Naming and stack size are the same in every branch.
        switch (type) {
            case 0: {
                return new Thread(null,
                        () -> runWithPriority(runnable),
                        namePrefix + threadCount.incrementAndGet(),
                        -524288L);
            }
            case 1: {
                return new Thread(null,
                        () -> runWithPriority(runnable),
                        namePrefix + threadCount.incrementAndGet(),
                        -524288L);
            }
            default: {
                return new Thread(null,
                        () -> runWithPriority(runnable),
                        namePrefix + threadCount.incrementAndGet(),
                        -524288L);
            }
        }
    }

    // Integer.MAX_VALUE leaves the priority unchanged; otherwise the new thread takes it before
    // running its task.
    private void runWithPriority(Runnable runnable) {
        if (priority != Integer.MAX_VALUE) {
            Process.setThreadPriority(priority);
        }
        runnable.run();
    }
}
