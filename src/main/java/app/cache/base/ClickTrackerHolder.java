/*
 * Forwards the name to SearchTracerBase; one shared static int, 0 until set.
 */
package app.cache.base;

public final class ClickTrackerHolder extends SearchTracerBase {
    public static int tracker;

    public ClickTrackerHolder(String str) {
        super(str);
    }
}
