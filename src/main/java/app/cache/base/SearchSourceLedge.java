/*
 * Event tracer forwarding its name and owning a static raw ArrayList of pending events.
 */
package app.cache.base;

import java.util.ArrayList;

public final class SearchSourceLedge extends SearchTracerBase {
    public static final ArrayList pendingEvents = new ArrayList();

    public SearchSourceLedge(String str) {
        super(str);
    }

}
