/*
 * Captures wall-clock time, elapsed realtime and uptime together, once, when the class is first
 * loaded, into a shared StartupTimes; started begins false.
 */
package app.startup;

import android.content.ContentProvider;
import android.os.SystemClock;

import app.util6.StartupTimes;

import java.util.concurrent.atomic.AtomicBoolean;

abstract public class StartupTimeProvider extends ContentProvider {
    public static final AtomicBoolean started = new AtomicBoolean(false);

    public static final StartupTimes startTimes;

    static {
        final long currentTimeMillis = System.currentTimeMillis();
        // Elapsed realtime counts deep sleep, and uptime does not.
        final long currentElapsedRealtime = SystemClock.elapsedRealtime();
        final long currentUpTimeMillis = SystemClock.uptimeMillis();
        startTimes = new StartupTimes(currentTimeMillis, currentElapsedRealtime, currentUpTimeMillis);
    }
}
