/*
 * Event tracer passing its event name along, with a $stable constant of 0.
 */
package app.cache.base;

public final class SearchSourceQuill extends SearchTracerBase {
    public static final int $stable;

    static {
        $stable = 0;
    }

    public SearchSourceQuill(String str) {
        super(str);
    }

}
