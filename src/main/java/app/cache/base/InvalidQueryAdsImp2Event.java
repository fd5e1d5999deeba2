/*
 * Event tracer that forwards its name; the $stable field is fixed at 0.
 */
package app.cache.base;

public final class InvalidQueryAdsImp2Event extends SearchTracerBase {
    public static final int $stable;

    static {
        $stable = 0;
    }

    public InvalidQueryAdsImp2Event(String str) {
        super(str);
    }

}
