/*
 * Event tracer forwarding its name; its final sourceId is 0.
 */
package app.cache.base;

public final class SearchSourceRidge extends SearchTracerBase {
    public static final int sourceId;

    static {
        sourceId = 0;
    }

    public SearchSourceRidge(String str) {
        super(str);
    }

}
