/*
 * Runs submitted Runnables one at a time, in posting order, on a single background HandlerThread
 * that is created on first use and shared by all callers through static state. execute and
 * executeDelayed create the thread if needed and post to it. quit drops every queued task, stops
 * the looper and clears the handler, so the next post starts a fresh thread. Errors are logged,
 * not thrown.
 */
package com.xiaomi.onetrack.task;

import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.onetrack.LogHelper;

//在单独的工作线程中串行执行任务
public class DbExecutor {
    private static final String TAG = "DbExecutor";
    /**
     * Null until the first post and again after quit. It is only written under the class lock.
     */
    private static Handler handler;
    private static String THREAD_NAME = "onetrack_upload_log_thread";

    public static synchronized void execute(Runnable runnable) {
        try {
            ensureHandler();
            handler.post(runnable);
        } catch (Throwable e) {
            LogHelper.logError(TAG, new StringBuilder("execute error: "), e);
        }
    }

    public static synchronized void executeDelayed(Runnable runnable, long delay) {
        try {
            ensureHandler();
            handler.postDelayed(runnable, delay);
        } catch (Throwable e) {
            LogHelper.logError(TAG, new StringBuilder("execute error: "), e);
        }
    }

    public static synchronized void quit() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                // Queued messages were removed just above, so the looper ends once the task in
                // progress, if any, returns.
                handler.getLooper().quitSafely();
                handler = null;
            }
        } catch (Throwable e) {
            LogHelper.logError(TAG, new StringBuilder("quit error: "), e);
        }
    }

    private static void ensureHandler() {
        if (handler == null) {
            synchronized (DbExecutor.class) {
                if (handler == null) {
                    HandlerThread thread = new HandlerThread(THREAD_NAME);
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
    }

}
