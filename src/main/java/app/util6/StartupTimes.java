package app.util6;

/**
 * The three clocks read together when the process started: wall time, elapsed realtime and uptime,
 * in milliseconds.
 */
public class StartupTimes {
    public final long currentTimeMillis;
    public final long elapsedRealtime;
    public final long uptimeMillis;

    public StartupTimes(long currentTimeMillis, long elapsedRealtime, long uptimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
        this.elapsedRealtime = elapsedRealtime;
        this.uptimeMillis = uptimeMillis;
    }
}
