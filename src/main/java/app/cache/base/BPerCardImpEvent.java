/*
 * Event tracer whose constructor passes its event name straight to SearchTracerBase.
 */
package app.cache.base;

public final class BPerCardImpEvent extends SearchTracerBase {
    public BPerCardImpEvent(String str) {
        super(str);
    }

}
