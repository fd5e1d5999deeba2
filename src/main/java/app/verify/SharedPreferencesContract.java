/*
 * Holds the shared-preferences content URI and writes one string-encoded value into an editor,
 * typed by a fully qualified boxed class name.
 */
package app.verify;

import android.content.SharedPreferences;
import android.net.Uri;

public abstract class SharedPreferencesContract {
    public static final Uri SHARED_PREFS_URI = Uri.parse("content://com.mi.globalminusscreen.search.sharedpreferences");

    /**
     * Example: type "java.lang.Integer" with value "42" calls putInt(key, 42). An unknown type
     * name writes nothing. A malformed number throws NumberFormatException. parseBoolean gives
     * false for any text except "true", ignoring case. The caller must still apply or commit the
     * editor.
     */
    public static void putTypedValue(SharedPreferences.Editor editor, final String type, String key, String value) {
        if (type.equals(Integer.class.getName())) {
            editor.putInt(key, Integer.parseInt(value));
        } else if (type.equals(String.class.getName())) {
            editor.putString(key, value);
        } else if (type.equals(Boolean.class.getName())) {
            editor.putBoolean(key, Boolean.parseBoolean(value));
        } else if (type.equals(Float.class.getName())) {
            editor.putFloat(key, Float.parseFloat(value));
        } else if (type.equals(Long.class.getName())) {
            editor.putLong(key, Long.parseLong(value));
        }
    }
}
