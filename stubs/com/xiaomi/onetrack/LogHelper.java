// Stand-in for the OneTrack SDK's logger (not served by any registry).
package com.xiaomi.onetrack;

import android.util.Log;

public final class LogHelper {
    private LogHelper() {
    }

    public static void logError(String tag, CharSequence message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
