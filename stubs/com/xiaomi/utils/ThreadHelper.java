// Stand-in for the mediation ad SDK's thread helper (not served by any registry): a cached pool
// for background work and the main looper for UI work.
package com.xiaomi.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadHelper {
    public static final ExecutorService CACHED_EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler UI = new Handler(Looper.getMainLooper());

    private ThreadHelper() {
    }

    public static void postOnUiThread(Runnable runnable) {
        UI.post(runnable);
    }

    public static void postOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        UI.postDelayed(runnable, delayMillis);
    }

    public static void revokeOnUiThread(Runnable runnable) {
        UI.removeCallbacks(runnable);
    }
}
