/*
 * Event tracer that hands its event name to the base class.
 */
package app.cache.base;

public final class TiktokImpSuccessEvent extends SearchTracerBase {
    public TiktokImpSuccessEvent(String str) {
        super(str);
    }

}
