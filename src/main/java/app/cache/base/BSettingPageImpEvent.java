/*
 * Event tracer whose constructor forwards the event name to SearchTracerBase.
 */
package app.cache.base;

public final class BSettingPageImpEvent extends SearchTracerBase {
    public BSettingPageImpEvent(String str) {
        super(str);
    }

}
