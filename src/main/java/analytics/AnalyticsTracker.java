/*
 * Fans each event out to every non-null reporter the registry lists, giving each reporter its own
 * HashMap copy of the parameters so that one reporter's changes to its map do not reach another;
 * every other track method ends in track.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import app.tracking.EventPublisher;
import app.tracking.ReporterRegistry;

/**
 * The screens' way into event reporting: each event goes to every reporter that the
 * data_report_platform setting selects (OneTrack, Firebase or both).
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    public static EventPublisher getReporter() {
        return ReporterRegistry.getPrimaryReporter();
    }

    public static void track(String eventName, Map<String, ?> params) {
        // A null entry in the reporter list is skipped, and with no reporters the event goes
        // nowhere.
        for (Object reporter : ReporterRegistry.getReporters()) {
            if (reporter != null) {
                ((EventPublisher) reporter).publish(eventName, new HashMap<String, Object>(params));
            }
        }
    }

    public static void trackEvent(String eventName, Map<String, ?> params) {
        track(eventName, params);
    }

    public static void trackAny(String eventName, Map<String, ?> params) {
        track(eventName, params);
    }

    public static void trackEventNow(String eventName, Map<String, ?> params) {
        track(eventName, params);
    }

    /**
     * Builds a one-entry map of key to value; HashMap accepts a null key or value, so either is
     * passed on as given.
     */
    public static void trackEvent(String eventName, String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        track(eventName, params);
    }

    public static void trackParam(String eventName, String key, String value) {
        trackEvent(eventName, key, value);
    }

    public static void trackWithParam(String eventName, String key, String value) {
        trackEvent(eventName, key, value);
    }
}
