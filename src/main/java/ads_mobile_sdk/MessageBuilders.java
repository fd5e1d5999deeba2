package ads_mobile_sdk;

import java.util.HashSet;
import java.util.Map;

import logging.Logger;

/** Shared message builders: each joins its parts in the order given. */
public final class MessageBuilders {

    private MessageBuilders() {
    }

    /** Logs prefix + message as an error under the tag. */
    public static void logError(String prefix, String message, String tag) {
        Logger.error(tag, prefix + message);
    }

    /** Logs the builder's text followed by the exception's message as an error under the tag. */
    public static void logException(Throwable e, StringBuilder sb, String tag) {
        sb.append(e.getMessage());
        Logger.error(tag, sb.toString());
    }

    public static String l(String a, Object b, String c, Object d) {
        return a + b + c + d;
    }

    public static StringBuilder p(int value, String before, String after) {
        return new StringBuilder(before).append(value).append(after);
    }

    public static StringBuilder q(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder r(String before, Object value, String after) {
        return new StringBuilder(before).append(value).append(after);
    }

    /** Puts the column under its name and returns a new set of the given capacity. */
    public static HashSet s(Map map, String name, Object column, int capacity) {
        map.put(name, column);
        return new HashSet(capacity);
    }
}
