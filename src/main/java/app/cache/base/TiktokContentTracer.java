/*
 * Tracer bound to the fixed event name "tiktok_content", with a class-wide raw ArrayList of
 * pending events.
 */
package app.cache.base;

import java.util.ArrayList;

public final class TiktokContentTracer extends SearchTracerBase {
    public static final ArrayList pendingEvents = new ArrayList();

    public TiktokContentTracer() {
        super("tiktok_content");
    }

}
