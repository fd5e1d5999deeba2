/*
 * Event tracer that passes the given name to SearchTracerBase.
 */
package app.cache.base;

public final class TiktokClickSuccessEvent extends SearchTracerBase {
    public TiktokClickSuccessEvent(String str) {
        super(str);
    }

}
