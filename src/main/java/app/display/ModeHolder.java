package app.display;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.finder.startup.AppContext;

/**
 * A small holder whose mode says what it carries: a named preference store (payload is its
 * SharedPreferences), or a subject with a mode number set by its creator.
 */
public final class ModeHolder {
    public Object payload;
    public Object subject;
    public Object field;
    public final int mode;

    public ModeHolder(int mode) {
        this.mode = mode;
    }

    public ModeHolder(Object subject, int mode) {
        this.subject = subject;
        this.mode = mode;
    }

    /**
     * The preference store of the given name in the app's device-protected storage, where the
     * app's other start-time stores and the preferences provider read (it opens before unlock).
     */
    public ModeHolder(String prefName) {
        this.mode = 0;
        this.subject = prefName;
        this.payload = AppContext.getContext().createDeviceProtectedStorageContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /** The preference store of a named holder (payload). */
    public Object getPrefs() {
        return payload;
    }

    public SharedPreferences getSharedPreferences() {
        return (SharedPreferences) payload;
    }

    public void putLong(long value, String key) {
        ((SharedPreferences) payload).edit().putLong(key, value).apply();
    }

    public void putInt(int value, String key) {
        ((SharedPreferences) payload).edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        ((SharedPreferences) payload).edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        ((SharedPreferences) payload).edit().putBoolean(key, value).apply();
    }
}
