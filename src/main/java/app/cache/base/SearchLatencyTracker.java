/*
 * Forwards its name upward; searchStartRealtime is a shared static long, 0 until assigned.
 */
package app.cache.base;

public final class SearchLatencyTracker extends SearchTracerBase {
    public static long searchStartRealtime;

    public SearchLatencyTracker(String str) {
        super(str);
    }
}
