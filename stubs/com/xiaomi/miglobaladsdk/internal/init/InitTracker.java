// Stand-in for the mediation ad SDK's init tracker (com.xiaomi.miglobaladsdk, not served by any
// registry): keeps the times of the init stages, the provider flag, the debug flag and the crash
// keywords that the SDK's own classes read.
package com.xiaomi.miglobaladsdk.internal.init;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class InitTracker {
    public static volatile boolean providerReady;
    public static volatile boolean debugEnabled;
    public static final List<String> crashKeywords = new ArrayList<>();
    /** Stage 0: the provider was created; stage 1: applicationInit started. */
    public static final long[] stageTimes = new long[2];
    public static Context context;

    private InitTracker() {
    }

    public static void record(long time, int stage) {
        stageTimes[stage] = time;
    }

    public static void init(Context context) {
        InitTracker.context = context;
    }
}
