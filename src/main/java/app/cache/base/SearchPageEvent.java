/*
 * Only forwards the name; version is a public mutable static int shared by all instances.
 */
package app.cache.base;

public final class SearchPageEvent extends SearchTracerBase {
    public static int version;

    public SearchPageEvent(String str) {
        super(str);
    }
}
