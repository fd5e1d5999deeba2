/*
 * Only passes the name on; eventName is a shared static int, not a string.
 */
package app.cache.base;

public final class SearchClickEvent extends SearchTracerBase {
    public static int eventName;

    public SearchClickEvent(String str) {
        super(str);
    }
}
