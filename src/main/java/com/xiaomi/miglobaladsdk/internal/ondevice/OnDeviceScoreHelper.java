/*
 * Lazily opens a named preference store and reads a stored score string; a missing or empty value
 * counts as no score.
 */
package com.xiaomi.miglobaladsdk.internal.ondevice;

import android.text.TextUtils;

import storage.PreferenceStore;

public abstract class OnDeviceScoreHelper {
    private static PreferenceStore prefs;

    public static boolean hasOnDeviceScore() {
        return !TextUtils.isEmpty(getOnDeviceScore());
    }

    public static String getOnDeviceScore() {
        // The store is built on the first call and reused by every later read.
        if (prefs == null) {
            prefs = new PreferenceStore("columbus_on_device_intelligence");
        }
        return prefs.preferences.getString("onDeviceScore", "");
    }
}
