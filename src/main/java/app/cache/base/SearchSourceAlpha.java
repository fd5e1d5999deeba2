/*
 * Event tracer whose constructor forwards the event name unchanged.
 */
package app.cache.base;

public final class SearchSourceAlpha extends SearchTracerBase {
    public SearchSourceAlpha(String str) {
        super(str);
    }

}
