/*
 * TrackerBase subclass whose event name is always finder_show_request.
 */
package app.tracking;

public final class FinderShowRequestTracker extends TrackerBase {
    public static final int defaultType = 0;

    public FinderShowRequestTracker() {
        super("finder_show_request");
    }
}
