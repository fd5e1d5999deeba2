/*
 * Event tracer forwarding its event name to SearchTracerBase.
 */
package app.cache.base;

public final class TiktokImpFailedEvent extends SearchTracerBase {
    public TiktokImpFailedEvent(String str) {
        super(str);
    }

}
