/*
 * Passes its name to SearchTracerBase and holds one public static long timestamp, 0 at first.
 */
package app.cache.base;

public final class SearchEventTracker extends SearchTracerBase {
    public static long timestamp;

    public SearchEventTracker(String str) {
        super(str);
    }
}
