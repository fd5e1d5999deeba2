package util;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

import app.thread2.ThreadPools;
import logging.Logger;

/**
 * Small shared helpers: tagged logging through Logger, and the executors that run a task on the
 * calling thread or on the shared background pool.
 */
public final class Utils {
    private Utils() {
    }

    public static void log(String tag, String message) {
        Logger.log(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Logger.info(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Logger.warn(tag, message);
    }

    public static Executor directExecutor() {
        return MoreExecutors.directExecutor();
    }

    public static Executor sharedExecutor() {
        return ThreadPools.ioExecutor;
    }
}
