/*
 * TrackerBase subclass whose event name is supplied by the caller.
 */
package app.tracking;

public final class LauncherDauTracker extends TrackerBase {
    public static final int defaultType = 0;

    public LauncherDauTracker(String dauEvent) {
        super(dauEvent);
    }
}
