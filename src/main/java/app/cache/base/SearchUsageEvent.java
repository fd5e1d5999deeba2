/*
 * The constructor hands the name to SearchTracerBase; the static version int is shared and starts
 * at 0.
 */
package app.cache.base;

public final class SearchUsageEvent extends SearchTracerBase {
    public static int version;

    public SearchUsageEvent(String str) {
        super(str);
    }
}
