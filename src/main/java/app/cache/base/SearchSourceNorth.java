/*
 * Event tracer forwarding its event name, with $stable fixed at 0.
 */
package app.cache.base;

public final class SearchSourceNorth extends SearchTracerBase {
    public static final int $stable;

    static {
        $stable = 0;
    }

    public SearchSourceNorth(String str) {
        super(str);
    }

}
