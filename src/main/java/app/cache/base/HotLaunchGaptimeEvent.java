/*
 * Event tracer forwarding its name, with a mutable class-wide lastTime and a $stable constant of
 * 0.
 */
package app.cache.base;

public final class HotLaunchGaptimeEvent extends SearchTracerBase {
    public static long lastTime;

    public static final int $stable;

    static {
        $stable = 0;
    }

    public HotLaunchGaptimeEvent(String str) {
        super(str);
    }

}
