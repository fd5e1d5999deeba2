/*
 * Event tracer forwarding its name; its sourceId is fixed at 0.
 */
package app.cache.base;

public final class SearchSourceXenon extends SearchTracerBase {
    public static final int sourceId;

    static {
        sourceId = 0;
    }

    public SearchSourceXenon(String str) {
        super(str);
    }

}
