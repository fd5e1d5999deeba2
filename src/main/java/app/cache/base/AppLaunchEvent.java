/*
 * Forwards its name to SearchTracerBase and adds one shared, mutable static int.
 */
package app.cache.base;

public final class AppLaunchEvent extends SearchTracerBase {
    public static int sourceId;

    public AppLaunchEvent(String str) {
        super(str);
    }
}
