/*
 * Event tracer forwarding its name, with a final sourceId of 0.
 */
package app.cache.base;

public final class KeyboardSearchJumpEvent extends SearchTracerBase {
    public static final int sourceId;

    static {
        sourceId = 0;
    }

    public KeyboardSearchJumpEvent(String str) {
        super(str);
    }

}
