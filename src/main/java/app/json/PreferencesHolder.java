/*
 * Static SharedPreferences slot that stays null until a caller assigns it.
 */
package app.json;

import android.content.SharedPreferences;

public final class PreferencesHolder {
    public static SharedPreferences sharedPreferences;
}
