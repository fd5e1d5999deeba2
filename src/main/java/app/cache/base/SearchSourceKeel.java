/*
 * Event tracer forwarding its name, holding a mutable static timestamp.
 */
package app.cache.base;

public final class SearchSourceKeel extends SearchTracerBase {
    public static long timestamp;

    public SearchSourceKeel(String str) {
        super(str);
    }

}
