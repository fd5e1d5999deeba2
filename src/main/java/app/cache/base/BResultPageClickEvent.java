/*
 * Event tracer that forwards its name to SearchTracerBase; the final sourceId is always 0.
 */
package app.cache.base;

public final class BResultPageClickEvent extends SearchTracerBase {
    public static final int sourceId;

    static {
        sourceId = 0;
    }

    public BResultPageClickEvent(String str) {
        super(str);
    }

}
