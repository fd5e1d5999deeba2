/*
 * Writes SDK log messages to Android's Log under the shared prefix in TAG, filtered by the mutable
 * static level. A message is printed only when level is at least the message's own severity
 * number, so with the default of 1 errors print and debug output does not. Long messages are split
 * into pieces of 3000 characters, while exception traces go out in one call with IP-like text
 * masked.
 */
package com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.util;

import app.dispatch2.StringFormatter;

import android.util.Log;
import android.util.Patterns;

public abstract class LogUtil {
    private static final int LOG_CHUNK_SIZE = 3000;
    private static final String TAG = "COLUMBUS-AD-SDK-";
    public static int level = 1;

    public static void debug(String tag, String msg) {
        if (level >= 3) {
            printChunked(TAG.concat(tag), msg, 3);
        }
    }

    public static void error(String tag, String msg) {
        if (level >= 0) {
            printChunked(TAG.concat(tag), msg, 0);
        }
    }

    /**
     * The parameter level shadows the static field and only picks the Log method: 0 error, 1 warn,
     * 2 info, 3 debug, 4 verbose, and any other value prints nothing.
     */
    public static void printChunked(String tag, String msg, int level) {
        // Runs length/3000 + 1 times. For a 6000-character message that is three passes, and the
        // third, empty piece is skipped by the length check, as is an empty message. A null
        // message throws NullPointerException.
        for (int i = 0; i <= msg.length() / LOG_CHUNK_SIZE; i++) {
            String newSubString = msg.substring(i * LOG_CHUNK_SIZE, Math.min(msg.length(), (i + 1) * LOG_CHUNK_SIZE));
            if (newSubString.length() > 0) {
                switch (level) {
                    case 0:
                        Log.e(tag, newSubString);
                        break;
                    case 1:
                        Log.w(tag, newSubString);
                        break;
                    case 2:
                        Log.i(tag, newSubString);
                        break;
                    case 3:
                        Log.d(tag, newSubString);
                        break;
                    case 4:
                        Log.v(tag, newSubString);
                        break;
                }
            }
        }
    }

    public static void logException(Exception exception) {
        int i = level;
        if (i >= 0) {
            Log.e(TAG.concat("stacktrace_tag"), formatStackTrace("stackerror:", exception));
        }
    }

    /**
     * Each part of the stack trace matching Patterns.IP_ADDRESS becomes *.*.*.* before it is
     * passed to StringFormatter.join after the prefix and a newline.
     */
    public static String formatStackTrace(String msg, Exception exception) {
        return StringFormatter.join(msg, "\n", Patterns.IP_ADDRESS.matcher(Log.getStackTraceString(exception)).replaceAll("*.*.*.*"));
    }
}
