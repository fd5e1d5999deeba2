/*
 * Event tracer forwarding its name and holding a class-wide raw ArrayList of pending events.
 */
package app.cache.base;

import java.util.ArrayList;

public final class ResultPageCardImp2Event extends SearchTracerBase {
    public static final ArrayList pendingEvents = new ArrayList();

    public ResultPageCardImp2Event(String str) {
        super(str);
    }

}
