/*
 * Event tracer whose constructor forwards the given event name.
 */
package app.cache.base;

public final class SearchSourceVale extends SearchTracerBase {
    public SearchSourceVale(String str) {
        super(str);
    }

}
