/*
 * Event tracer that hands its event name to SearchTracerBase.
 */
package app.cache.base;

public final class KeyboardSearchClickEvent extends SearchTracerBase {
    public KeyboardSearchClickEvent(String str) {
        super(str);
    }

}
