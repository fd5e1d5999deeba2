/*
 * Event tracer that forwards its event name to SearchTracerBase.
 */
package app.cache.base;

public final class FinderIssueTrackEvent extends SearchTracerBase {
    public FinderIssueTrackEvent(String str) {
        super(str);
    }

}
