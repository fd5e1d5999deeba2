/*
 * Writes the app's log lines to android.util.Log. The many short names (v, trace, d, log, print,
 * i, w, e, t, u and the log- prefixed ones) each forward to one of five base methods: verbose,
 * debug, info, warn and error. A change of output at one level is therefore made in its base
 * method alone. No method here reads enabled, so it filters nothing by itself.
 */
package logging;

import android.util.Log;

/**
 * The app's logger: each call writes its tag and message (and throwable) to android.util.Log at the
 * level that its name says.
 */
public final class Logger {

    /** Whether the optional (debug-only) log lines that callers guard with it are written. */
    public static boolean enabled = false;

    /**
     * Private, as every member is static and the class is never built.
     */
    private Logger() {
    }

    public static void verbose(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before Log sees it; each base
        // method takes the same step.
        Log.v(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        verbose(tag, message);
    }

    /**
     * trace goes to verbose, not to debug.
     */
    public static void trace(String tag, String message) {
        verbose(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void logDebug(String tag, String message) {
        debug(tag, message);
    }

    /**
     * log and print both write at debug level, like d and logDebug.
     */
    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void print(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void logInfo(String tag, String message) {
        info(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    /**
     * Log writes the throwable's stack trace after the message.
     */
    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, String.valueOf(message), throwable);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        warn(tag, message, throwable);
    }

    public static void logWarning(String tag, String message) {
        warn(tag, message);
    }

    public static void logWarning(String tag, String message, Throwable throwable) {
        warn(tag, message, throwable);
    }

    public static void warnWithError(String tag, String message, Throwable throwable) {
        warn(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * With no message, the text is the throwable's toString, such as "java.io.IOException:
     * timeout", or "null" when the throwable is null.
     */
    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void logError(String tag, Throwable throwable) {
        error(tag, throwable);
    }

    public static void exception(String tag, Throwable throwable) {
        error(tag, throwable);
    }

    public static void logException(String tag, Throwable throwable) {
        error(tag, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void logThrowable(String tag, Throwable throwable) {
        error(tag, throwable);
    }

    /**
     * t and u log a throwable at error level, as logThrowable does.
     */
    public static void t(String tag, Throwable throwable) {
        error(tag, throwable);
    }

    public static void u(String tag, Throwable throwable) {
        error(tag, throwable);
    }
}
