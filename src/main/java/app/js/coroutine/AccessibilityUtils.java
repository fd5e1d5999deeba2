/*
 * Holds process-wide accessibility state, null-tolerant collection and Okio helpers, and stats and
 * event reporting. Each event report builds a map with one key-value pair and an optional type,
 * and publish hands that map to every non-null reporter in the registry. The accessibility manager
 * is filled on first use by the search-text click handler, which sends focus events only while
 * talkbackEnabled is set.
 */
package app.js.coroutine;

import android.view.accessibility.AccessibilityManager;

import java.util.Collection;
import java.util.HashMap;

import app.stats.StatsReporter;
import app.tracking.EventPublisher;
import app.tracking.ReporterRegistry;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

/**
 * Process-wide accessibility state (the system manager and whether touch exploration is on), the
 * small collection and Okio helpers, and the search events that are published to every reporter.
 */
public final class AccessibilityUtils {
    public static AccessibilityManager accessibilityManager;
    public static boolean talkbackEnabled;

    private AccessibilityUtils() {
    }

    /**
     * A null collection counts as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static BufferedSource buffer(Source source) {
        return Okio.buffer(source);
    }

    /** Reads ahead without consuming the source. */
    public static BufferedSource peekBuffer(BufferedSource source) {
        return source.peek();
    }

    public static void reportInitStatus(StatsReporter reporter, int status, long costTime, String errorMsg) {
        reporter.reportFunctionCost(status, costTime, "init", errorMsg);
    }

    public static void reportReleaseStatus(StatsReporter reporter, int status, String errorMsg) {
        // A release has no duration, so its cost is reported as 0.
        reporter.reportFunctionCost(status, 0L, "release", errorMsg);
    }

    public static void reportExposure(String packageName, String type) {
        publish("search_source_exposure", "package", packageName, type);
    }

    public static void reportSource(String packageName, String type) {
        publish("search_source_click", "package", packageName, type);
    }

    public static void reportTiktokEntry(String entry) {
        publish("tiktok_entry", "entry", entry, null);
    }

    public static void reportWord(String subType) {
        publish("tiktok_word_click", "sub_type", subType, null);
    }

    private static void publish(String eventName, String key, String value, String type) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(key, value);
        // The tiktok events pass a null type, so their map holds only the one key.
        if (type != null) {
            data.put("type", type);
        }
        // Every reporter receives the same map instance, and each non-null entry must be an
        // EventPublisher or the cast throws ClassCastException.
        for (Object reporter : ReporterRegistry.getReporters()) {
            if (reporter != null) {
                ((EventPublisher) reporter).publish(eventName, data);
            }
        }
    }
}
