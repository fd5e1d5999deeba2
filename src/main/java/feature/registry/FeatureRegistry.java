/*
 * Wraps each task so that its thread, once started, drops to background priority for kind 2 before
 * the task runs; every thread is named search-source.
 */
package feature.registry;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/**
 * The search sources' thread factory; kind 2 makes background-priority threads.
 */
public final class FeatureRegistry implements ThreadFactory {
    private final int kind;

    public FeatureRegistry(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(() -> {
            if (kind == 2) {
                // setThreadPriority acts on the calling thread, so it must run inside the new
                // thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            }
            runnable.run();
        }, "search-source");
    }
}
