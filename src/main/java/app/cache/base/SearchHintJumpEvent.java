/*
 * Event tracer that forwards its event name to SearchTracerBase.
 */
package app.cache.base;

public final class SearchHintJumpEvent extends SearchTracerBase {
    public SearchHintJumpEvent(String str) {
        super(str);
    }

}
