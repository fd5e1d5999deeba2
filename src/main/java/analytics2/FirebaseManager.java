/*
 * Keeps the process-wide Firebase instances and flags in static fields and wraps a few calls on
 * them. reportProvisionStatus reads the device setup state into ImageUtils.provisionStatus and
 * requests the installation ID only when setup is complete and the stored reported flag is false.
 * setUserProperty forwards a property to analytics when that instance exists. onReady fetches
 * Crashlytics and copies ready into initialized. isFinderDataReady checks a named entry of
 * finderDataStore once dataReady is set.
 */
package analytics2;

import app.search.config2.SearchPrefs;

import com.google.firebase.installations.FirebaseInstallationsApi;


import datastore.FinderDataStore;

import android.content.SharedPreferences;
import android.provider.Settings;

import app.image.ImageUtils;
import logging.Logger;

import com.google.android.gms.internal.measurement.MeasurementClient;
import com.google.android.gms.internal.measurement.SetUserPropertyTask;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.finder.startup.AppContext;

import listeners.TaskListener;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FirebaseManager {

    /**
     * Must be true, together with a non-null finderDataStore, before isFinderDataReady looks up
     * any value.
     */
    public static final AtomicBoolean dataReady = new AtomicBoolean(false);
    public static final AtomicBoolean reportReady = new AtomicBoolean(false);

    public static final AtomicBoolean initializing = new AtomicBoolean(false);

    public static FirebaseApp firebaseApp;
    public static FirebaseAnalytics analytics;
    public static FirebaseRemoteConfig remoteConfig;
    public static FirebaseCrashlytics crashlytics;
    /** Set by the application once the app and analytics instances exist, before onReady. */
    public static volatile boolean ready;
    /**
     * Copied from ready by onReady, so it stays false if onReady runs before ready is set.
     */
    public static volatile boolean initialized;

    public static FinderDataStore finderDataStore;
    public static FirebaseApp finderConfig;

    /**
     * 上报provision状态
     */
    public static void reportProvisionStatus() {
        // The prefs payload is cast to SharedPreferences; nothing in this class sets the
        // privacy_firebase_reported flag read here.
        final SharedPreferences preferences = (SharedPreferences) SearchPrefs.getPrefs().payload;
        boolean reported = preferences.getBoolean("privacy_firebase_reported", false);
        if (reported) {
            Logger.info("FirebaseManager", "Installation ID has already reported");
            return;
        }
        // Read the device setup state once and cache it
        int provisionStatus = -1;
        // -1 means not read yet. A failed read stores -1 again, so the next call retries. A read
        // of 0 is cached, and later calls log that provision is ongoing without reading Settings
        // again.
        if (ImageUtils.provisionStatus == -1) {
            try {
                int setupComplete = Settings.Secure.getInt(
                        AppContext.instance.getContentResolver(), "user_setup_complete", -1);
                Logger.debug("Provision-Helper", "PROVISION:" + setupComplete);
                provisionStatus = setupComplete;
            } catch (Exception e) {
                Logger.warn("Provision-Helper", "get provision completed status exception", e);
            }
            ImageUtils.provisionStatus = provisionStatus;
        }
        // Only a status of 1 fetches the installation ID; the result is handled by
        // TaskListener(1).
        if (ImageUtils.provisionStatus == 1) {
            FirebaseApp.getInstance().get(FirebaseInstallationsApi.class).getId()
                    .addOnCompleteListener(new TaskListener(1));
        } else {
            Logger.info("FirebaseManager", "Provision is ongoing");
        }
    }

    /**
     * 设置UserProperty
     *
     * @param propName  UP名称
     * @param propValue UP值
     */
    public static void setUserProperty(String propName, String propValue) {
        // Reading the static field once keeps the null check and the later use on the same
        // instance if analytics changes meanwhile.
        final FirebaseAnalytics mFirebaseAnalytics = analytics;
        if (mFirebaseAnalytics == null) {
            Logger.info("FirebaseManager", "setUserProperty: return: mFirebaseAnalytics == null");
            return;
        }
        MeasurementClient measurement = mFirebaseAnalytics.a;
        measurement.e(new SetUserPropertyTask(measurement, propName, propValue, 0));
        Logger.info("FirebaseManager", Thread.currentThread().getName()
                + ": setUserProperty: ["
                + propName
                + "] "
                + propValue);
    }

    /**
     * Firebase is set up: events and exception reports may go to it from now on.
     */
    public static void onReady() {
        crashlytics = FirebaseCrashlytics.getInstance();
        initialized = ready;
    }

    public static boolean isFinderDataReady(String propName) {
        if (finderDataStore == null || !dataReady.get()) {
            Logger.info("FirebaseManager",
                    Thread.currentThread().getName() + ": isFinderDataReady :: ["
                            + propName + "] data not ready!");
            return false;
        }
        // The lookup result is dereferenced directly, so an entry for propName must exist; only
        // status 2 counts as ready.
        return finderDataStore.valueStore.get(propName).status == 2;
    }

}
