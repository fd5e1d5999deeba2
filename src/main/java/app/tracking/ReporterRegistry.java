/*
 * Chooses event publishers from the data_report_platform preference, which defaults to 1, and
 * forwards exceptions to Crashlytics. Platform 1 uses onetrackReporter and a fresh EventPublisher,
 * 2 uses only the fresh publisher, and 3 uses only onetrackReporter. TrackerBase reads
 * getReporters for its publisher list and getPrimaryReporter for its single publisher.
 */
package app.tracking;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import app.search.config2.SearchPrefs;
import analytics2.FirebaseManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class ReporterRegistry {

    public static boolean reportEnabled;
    public static EventPublisher onetrackReporter;
    public static EventPublisher defaultReporter;
    public static final ArrayList<EventPublisher> reporters = new ArrayList<>();
    /** Start listeners, by class name (the main process's start registers the SDK's). */
    public static final HashMap<String, Object> startListeners = new HashMap<>();

    public static EventPublisher getPrimaryReporter() {
        // Locks the class object, the same monitor that getReporters holds, so defaultReporter is
        // created once even with concurrent callers. Any platform other than 1 or 2 returns null.
        synchronized (ReporterRegistry.class) {
            int platform = ((SharedPreferences) SearchPrefs.getPrefs().payload)
                    .getInt("data_report_platform", 1);
            if (platform == 1 || platform == 2) {
                if (defaultReporter == null) {
                    defaultReporter = new EventPublisher();
                }
                return defaultReporter;
            }
        }
        return null;
    }

    public static synchronized ArrayList getReporters() {
        // The list is built only while it is empty, so a later change to data_report_platform has
        // no effect once it is filled. A platform outside 1 to 3 leaves the list empty, so this
        // check repeats on every call.
        if (reporters.isEmpty()) {
            int platform = ((SharedPreferences) SearchPrefs.getPrefs().payload)
                    .getInt("data_report_platform", 1);
            if (platform == 1 || platform == 3) {
                // Adds onetrackReporter as it is at this moment, possibly null; reassigning the
                // field later does not update the list.
                reporters.add(onetrackReporter);
            }
            if (platform == 1 || platform == 2) {
                EventPublisher firebaseReporter = new EventPublisher();
                reporters.add(firebaseReporter);
            }
        }
        return reporters;
    }

    /**
     * Skipped without privacy consent, or until onetrackReporter and all Firebase fields are set.
     * The exception then goes to Crashlytics.
     */
    public static void recordException(Throwable e) {
        if (!SearchPrefs.isAgreementAccepted()) {
            return;
        }
        if (onetrackReporter != null && FirebaseManager.initialized && FirebaseManager.firebaseApp != null
                && FirebaseManager.crashlytics != null) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
