/*
 * Event tracer forwarding its name and holding a class-wide raw ArrayList of pending events.
 */
package app.cache.base;

import java.util.ArrayList;

public final class SearchSourceParcel extends SearchTracerBase {
    public static final ArrayList pendingEvents = new ArrayList();

    public SearchSourceParcel(String str) {
        super(str);
    }

}
