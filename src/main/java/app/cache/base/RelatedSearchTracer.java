/*
 * Tracer bound to the fixed event name "related_search"; sourceId and $stable are both constant 0.
 */
package app.cache.base;

public final class RelatedSearchTracer extends SearchTracerBase {

    public static final int $stable;
    public static final int sourceId = 0;

    public RelatedSearchTracer() {
        super("related_search");
    }

    static {
        $stable = 0;
    }

}
