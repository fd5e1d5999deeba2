// Stand-in for Firebase Crashlytics (firebase-crashlytics is not served at the versions tried):
// one instance per process that keeps the exceptions it is given; no report is sent anywhere.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    public final List<Throwable> recorded = new ArrayList<>();
    public boolean unsentReportsSent;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public synchronized void recordException(Throwable throwable) {
        recorded.add(throwable);
    }

    public void sendUnsentReports() {
        unsentReportsSent = true;
    }
}
