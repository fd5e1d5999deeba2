/*
 * The constructor just forwards the name; version is one public static int, writable by any
 * caller.
 */
package app.cache.base;

public final class SearchEvent extends SearchTracerBase {
    public static int version;

    public SearchEvent(String str) {
        super(str);
    }
}
