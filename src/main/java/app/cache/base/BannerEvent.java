/*
 * Event tracer that forwards its name to SearchTracerBase and holds a class-wide,
 * insertion-ordered key set and a last string value, both starting empty.
 */
package app.cache.base;

import java.util.LinkedHashSet;

public final class BannerEvent extends SearchTracerBase {
    public static final LinkedHashSet seenKeys;

    public static String lastValue;

    public BannerEvent(String str) {
        super(str);
    }

    static {
        System.currentTimeMillis();
        lastValue = "";
        seenKeys = new LinkedHashSet();
    }

}
