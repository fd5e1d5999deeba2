// Stand-in for Firebase Remote Config (firebase-config is not served at the versions tried): one
// instance per process holding its settings; no server is asked, so the app keeps its defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    public FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** There is no server to fetch from: the task fails and the activated values stay. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new IllegalStateException("no remote config server"));
    }

    /** Nothing is ever fetched, so no key has an activated value: "", as for a missing key. */
    public String getString(String key) {
        return "";
    }
}
