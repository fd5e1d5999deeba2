/*
 * Event tracer that forwards its event name to SearchTracerBase.
 */
package app.cache.base;

public final class SearchboxClickEvent extends SearchTracerBase {
    public SearchboxClickEvent(String str) {
        super(str);
    }

}
