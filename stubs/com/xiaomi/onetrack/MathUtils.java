// Stand-in for the OneTrack SDK's small helpers (not served by any registry).
package com.xiaomi.onetrack;

public final class MathUtils {
    private MathUtils() {
    }

    public static String concatKey(String prefix, String key) {
        return prefix + key;
    }

    /** Logs the message followed by the value under the tag. */
    public static void logValue(int value, String message, String tag) {
        android.util.Log.i(tag, message + value);
    }
}
