/*
 * Event tracer that passes the given event name to SearchTracerBase.
 */
package app.cache.base;

public final class BShortcutsSugClickEvent extends SearchTracerBase {
    public BShortcutsSugClickEvent(String str) {
        super(str);
    }

}
