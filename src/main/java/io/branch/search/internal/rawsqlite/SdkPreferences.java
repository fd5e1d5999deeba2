/*
 * Holds bundle-update flags in the bundle_update_lock preferences file, behind a lazily created
 * process-wide instance. The flags are the remote-bundle marker, the SDK-enabled switch, the
 * update lock and the last recorded SDK version.
 */
package io.branch.search.internal.rawsqlite;

import android.content.Context;
import android.content.SharedPreferences;

import io.branch.search.internal.shared.BranchAndroidDependentUtilsKt;
import io.branch.search.internal.util.SharedPrefs;

public class SdkPreferences {
    public final SharedPreferences prefs;

    public static SdkPreferences instance;

    public static synchronized SdkPreferences getInstance(Context context) {
        // The first caller's Context creates the instance; Contexts passed later are ignored.
        if (instance == null) {
            instance = new SdkPreferences(context);
        }
        return instance;
    }

    public SdkPreferences(Context context) {
        prefs = SharedPrefs.getPrefs(
                context,
                SharedPrefs.PrefsFile.bundle_update_lock);
    }

    public synchronized void markRemoteBundle() {
        // apply writes to disk asynchronously, but isRemoteBundle sees the new value at once.
        prefs.edit().putBoolean("KEY_REMOTE_BUNDLE", true).apply();
    }

    public synchronized boolean isRemoteBundle() {
        return prefs.getBoolean("KEY_REMOTE_BUNDLE", false);
    }

    public synchronized boolean isEnabled() {
        // Treated as enabled until the key is written.
        return prefs.getBoolean("KEY_SDK_ENABLED", true);
    }

    public synchronized boolean isUpdateLocked() {
        return prefs.getBoolean("KEY_LOCK_BUNDLE_UPDATE", false);
    }

    public synchronized static void setSdkVersion(Context context, String version) {
        // Static synchronized methods lock on the class, while the instance methods lock on the
        // instance, so the two kinds do not exclude each other.
        getInstance(context).prefs.edit().putString("CURR_SDK_VERSION", version).apply();
    }

    public synchronized static boolean sdkVersionChanged(Context context) {
        return SdkPreferences.isSdkVersionDifferent(context, BranchAndroidDependentUtilsKt.getSDKVersion());
    }

    /**
     * Returns true until setSdkVersion has stored exactly this version string.
     */
    public synchronized static boolean isSdkVersionDifferent(Context context, String version) {
        return !getInstance(context).prefs
                .getString("CURR_SDK_VERSION", "")
                .equals(version);
    }

    public void clearPrefs() {
        // commit writes synchronously, unlike apply used by the other writers.
        prefs.edit().clear().commit();
    }
}
