/*
 * Event tracer whose constructor passes its name to SearchTracerBase.
 */
package app.cache.base;

public final class SSetCloseClickEvent extends SearchTracerBase {
    public SSetCloseClickEvent(String str) {
        super(str);
    }

}
