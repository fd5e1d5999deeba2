/*
 * Event tracer passing its name to SearchTracerBase; sourceId is a constant 0.
 */
package app.cache.base;

public final class InvalidQueryAdsClickEvent extends SearchTracerBase {
    public static final int sourceId;

    static {
        sourceId = 0;
    }

    public InvalidQueryAdsClickEvent(String str) {
        super(str);
    }

}
