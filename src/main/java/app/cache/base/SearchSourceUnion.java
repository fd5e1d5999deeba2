/*
 * Event tracer that passes its event name to SearchTracerBase.
 */
package app.cache.base;

public final class SearchSourceUnion extends SearchTracerBase {
    public SearchSourceUnion(String str) {
        super(str);
    }

}
