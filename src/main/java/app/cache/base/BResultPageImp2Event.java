/*
 * Event tracer that hands its event name unchanged to SearchTracerBase.
 */
package app.cache.base;

public final class BResultPageImp2Event extends SearchTracerBase {
    public BResultPageImp2Event(String str) {
        super(str);
    }

}
