package io.branch.search.internal.threading;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

/**
 * A simple background thread to execute certain tasks.
 */
public class WorkerThreadExecutor {

    public final HandlerThread thread;
    public Handler handler;

    /**
     * The handler is created only here, after the thread starts; execute calls this first, so
     * handler is set before any post.
     */
    public final synchronized void ensureStarted() {
        if (!thread.isAlive()) {
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public void execute(@NonNull Runnable runnable) {
        ensureStarted();

        // run inline when already on the worker thread, otherwise post to it
        if (Thread.currentThread() == thread.getLooper().getThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public WorkerThreadExecutor(@NonNull String name) {
        thread = new HandlerThread(name);
    }
}
