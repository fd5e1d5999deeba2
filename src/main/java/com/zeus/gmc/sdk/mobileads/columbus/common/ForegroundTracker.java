/*
 * Tracks whether the whole app process is in the foreground and reports each switch through
 * EventReporter. getInstance hands out one shared tracker and, on its first call, registers it
 * with the process lifecycle. From then on, onStart leads to reportForeground and onStop to
 * reportBackground. The two report methods share isForeground and startTime under the instance
 * lock, so each foreground event is followed by at most one background event carrying the elapsed
 * time.
 */
package com.zeus.gmc.sdk.mobileads.columbus.common;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zeus.gmc.sdk.mobileads.columbus.internal.reporting.EventReporter;

import java.util.HashMap;

/**
 * app前后台监听的跟踪器
 */
public class ForegroundTracker implements DefaultLifecycleObserver {
    private static final String TRACK_TOPIC = "TrackTopic";
    private static final int STATE_FOREGROUND = 0;
    private static final int STATE_BACKGROUND = 1;
    /**
     * Guard flag: repeated onStart or onStop calls with no switch in between are ignored.
     */
    private volatile boolean isForeground = false;
    private long startTime;
    /**
     * Static and checked inside the synchronized getInstance, so the observer is added once per
     * process even when several threads ask at the same time.
     */
    private static boolean observerRegistered = false;

    private ForegroundTracker() {

    }

    public static synchronized ForegroundTracker getInstance() {
        ForegroundTracker tracker = ForegroundTracker.InstanceHolder.get();
        if (!observerRegistered) {
            // An observer added after the process has already started is brought up to the current
            // lifecycle state, so onStart can fire straight away and report the first foreground
            // event.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(tracker);
            observerRegistered = true;
        }
        return tracker;
    }

    private synchronized void reportBackground() {
        if (!isForeground) return;
        long currentTime = System.currentTimeMillis();
        long t = currentTime - startTime;
        // Negative elapsed time, for example after the wall clock was set back, is clamped to 0.
        // With startTime 1000 and now 4500 the duration is 3500 ms.
        long duration = t < 0 ? 0 : t;
        isForeground = false;
        startTime = 0;
        HashMap<String, Object> bgParam = new HashMap<>();
        bgParam.put("state", STATE_BACKGROUND);
        bgParam.put("ts", currentTime);
        bgParam.put("duration", duration);
        EventReporter.report(bgParam);
    }

    private synchronized void reportForeground() {
        if (isForeground) {
            return;
        }
        isForeground = true;
        startTime = System.currentTimeMillis();
        HashMap<String, Object> fgParam = new HashMap<>();
        fgParam.put("state", STATE_FOREGROUND);
        fgParam.put("ts", startTime);
        EventReporter.report(fgParam);
        // register and start run again on every return to the foreground, after the foreground
        // event has been passed to EventReporter.report.
        EventReporter.register(GlobalHolder.getApplicationContext());
        EventReporter.start(GlobalHolder.getApplicationContext());


    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        //App进入前台
        reportForeground();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        //App进入后台
        reportBackground();
    }

    /**
     * Holder idiom: the single tracker is created when get first loads this class.
     */
    public static class InstanceHolder {
        private static final ForegroundTracker instance = new ForegroundTracker();

        private InstanceHolder() {
        }

        public static ForegroundTracker get() {
            return InstanceHolder.instance;
        }
    }
}
