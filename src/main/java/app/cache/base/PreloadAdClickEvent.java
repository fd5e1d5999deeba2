/*
 * Event tracer passing its name to SearchTracerBase; sourceId is fixed at 0.
 */
package app.cache.base;

public final class PreloadAdClickEvent extends SearchTracerBase {
    public static final int sourceId;

    static {
        sourceId = 0;
    }

    public PreloadAdClickEvent(String str) {
        super(str);
    }

}
