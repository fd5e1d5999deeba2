/*
 * Event tracer that forwards its name; sourceId is constant 0.
 */
package app.cache.base;

public final class SearchSourceMeadow extends SearchTracerBase {
    public static final int sourceId;

    static {
        sourceId = 0;
    }

    public SearchSourceMeadow(String str) {
        super(str);
    }

}
