/*
 * Event tracer forwarding its name, with a mutable static lastTime and a version constant of 0.
 */
package app.cache.base;

public final class SearchBeforeDwellTimeEvent extends SearchTracerBase {
    public static long lastTime;

    public static final int version;

    static {
        version = 0;
    }

    public SearchBeforeDwellTimeEvent(String str) {
        super(str);
    }

}
