/*
 * Event tracer forwarding its name to SearchTracerBase; $stable is 0.
 */
package app.cache.base;

public final class TtRequestStateEvent extends SearchTracerBase {
    public static final int $stable;

    static {
        $stable = 0;
    }

    public TtRequestStateEvent(String str) {
        super(str);
    }

}
