/*
 * Event tracer passing its name to SearchTracerBase; $stable is 0.
 */
package app.cache.base;

public final class SearchSourceNook extends SearchTracerBase {
    public static final int $stable;

    static {
        $stable = 0;
    }

    public SearchSourceNook(String str) {
        super(str);
    }

}
