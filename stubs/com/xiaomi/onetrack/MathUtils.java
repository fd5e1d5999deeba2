// Stand-in for the OneTrack SDK's small helpers (not served by any registry).
package com.xiaomi.onetrack;

public final class MathUtils {
    private MathUtils() {
    }

    public static String concatKey(String prefix, String key) {
        return prefix + key;
    }
}
