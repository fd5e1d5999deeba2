/*
 * Event tracer that forwards its name; its final sourceId is 0.
 */
package app.cache.base;

public final class PreloadAdShowEvent extends SearchTracerBase {
    public static final int sourceId;

    static {
        sourceId = 0;
    }

    public PreloadAdShowEvent(String str) {
        super(str);
    }

}
