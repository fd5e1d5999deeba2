package com.xiaomi.onetrack;

import android.util.Log;

/**
 * The app's own small helpers that its callers name under this package: message building, null
 * checks, hash folding and linear interpolation.
 */
public final class MiscHelpers {
    private MiscHelpers() {
    }

    /**
     * Folds a double into a running hash: (hash + the double's hash) * factor.
     */
    public static int foldHash(double value, int hash, int factor) {
        return (hash + Double.hashCode(value)) * factor;
    }

    public static String k(String prefix, Object value) {
        return prefix + value;
    }

    public static String h(int value, String prefix) {
        return prefix + value;
    }

    /** A state's name for an error message. */
    public static String stateName(Object state) {
        return String.valueOf(state);
    }

    /** The element fromEnd places from the end of list: 1 is the last one. */
    public static Object fromEnd(int fromEnd, java.util.List list) {
        return list.get(list.size() - fromEnd);
    }

    /**
     * The value as text, for log messages.
     */
    public static String v(int value) {
        return String.valueOf(value);
    }

    public static String j(Object value, String prefix) {
        return prefix + value;
    }

    /**
     * Throws when a required argument is null.
     */
    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /**
     * Logs a value after its message.
     */
    /** As logValue(float, ...), for a whole value. */
    public static void logValue(int value, String message, String tag) {
        Log.d(tag, message + value);
    }

    public static void logValue(float value, String message, String tag) {
        Log.d(tag, message + value);
    }

    /**
     * The point at fraction between from and to: (to - from) * fraction + from.
     */
    public static float lerp(float to, float from, float fraction, float start) {
        return (to - from) * fraction + start;
    }
}
