/*
 * Forwards the name upward and keeps one writable static long, 0 until set.
 */
package app.cache.base;

public final class SearchActionTracker extends SearchTracerBase {
    public static long timestamp;

    public SearchActionTracker(String str) {
        super(str);
    }
}
