/*
 * Event tracer forwarding its name, with a class-wide list of reported channels.
 */
package app.cache.base;

import java.util.ArrayList;

public final class TabImp1Event extends SearchTracerBase {
    public static final ArrayList reportedChannels = new ArrayList();

    public TabImp1Event(String str) {
        super(str);
    }

}
