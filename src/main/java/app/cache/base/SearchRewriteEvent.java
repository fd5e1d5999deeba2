/*
 * Event tracer that forwards its name, with a constant sourceId of 0.
 */
package app.cache.base;

public final class SearchRewriteEvent extends SearchTracerBase {
    public static final int sourceId;

    static {
        sourceId = 0;
    }

    public SearchRewriteEvent(String str) {
        super(str);
    }

}
