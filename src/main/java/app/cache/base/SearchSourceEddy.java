/*
 * Event tracer with a mutable class-wide lastValue that starts as empty.
 */
package app.cache.base;

public final class SearchSourceEddy extends SearchTracerBase {
    public static String lastValue = "";

    public SearchSourceEddy(String str) {
        super(str);
    }

}
