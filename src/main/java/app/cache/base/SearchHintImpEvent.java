/*
 * Event tracer that hands its event name to SearchTracerBase.
 */
package app.cache.base;

public final class SearchHintImpEvent extends SearchTracerBase {
    public SearchHintImpEvent(String str) {
        super(str);
    }

}
