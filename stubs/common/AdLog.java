// Stand-in for the mediation ad SDK's logger (not served by any registry): writes to
// android.util.Log. Warnings and errors always go out; debug and info messages only while the
// SDK's debug mode has raised the level (1 by default, 1000 in debug mode).
package common;

import android.util.Log;

public final class AdLog {
    public static int level = 1;

    private AdLog() {
    }

    public static boolean isEnabled() {
        return level > 1;
    }

    public static void d(String tag, String msg) {
        if (isEnabled()) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void debugParts(String tag, Object... parts) {
        if (isEnabled()) Log.d(tag, join(parts));
    }

    public static void i(String tag, String msg) {
        if (isEnabled()) Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void b(String tag, String msg) {
        e(tag, msg);
    }

    public static void f(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void errorParts(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void errorWithException(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void exception(String tag, Throwable t) {
        Log.e(tag, "", t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void logException(String tag, Throwable t) {
        exception(tag, t);
    }

    public static void printException(String tag, Throwable t) {
        exception(tag, t);
    }

    public static void printException(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) sb.append(p);
        return sb.toString();
    }
}
