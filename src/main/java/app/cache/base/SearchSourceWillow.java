/*
 * Event tracer that hands the event name straight to SearchTracerBase.
 */
package app.cache.base;

public final class SearchSourceWillow extends SearchTracerBase {
    public SearchSourceWillow(String str) {
        super(str);
    }

}
