/*
 * Creates each thread as a mode-0 PriorityThread, which sets priority 9 before running the task.
 */
package app.thread;

import java.util.concurrent.ThreadFactory;

public final class BackgroundThreadFactory implements ThreadFactory {
    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        return new PriorityThread(0, runnable);
    }
}
