/*
 * Event tracer forwarding its name, with a mutable static requestStartTime and a $stable constant
 * of 0.
 */
package app.cache.base;

public final class OnlineContentRequestEvent extends SearchTracerBase {
    public static long requestStartTime;

    public static final int $stable;

    static {
        $stable = 0;
    }

    public OnlineContentRequestEvent(String str) {
        super(str);
    }

}
