/*
 * Event tracer whose constructor forwards its event name unchanged.
 */
package app.cache.base;

public final class TiktokClickFailedEvent extends SearchTracerBase {
    public TiktokClickFailedEvent(String str) {
        super(str);
    }

}
