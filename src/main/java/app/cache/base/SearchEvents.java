/*
 * Forwards the name; eventId is a single public static int shared across instances.
 */
package app.cache.base;

public final class SearchEvents extends SearchTracerBase {
    public static int eventId;

    public SearchEvents(String str) {
        super(str);
    }
}
