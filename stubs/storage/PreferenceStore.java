// Stand-in for the ad SDKs' named shared-preferences holder (not served by any registry). The
// SDK's classes read the same preferences as `preferences` or as `prefs`.
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.finder.startup.AppContext;

public final class PreferenceStore {
    public final SharedPreferences preferences;
    public final SharedPreferences prefs;

    public PreferenceStore(String name) {
        preferences = AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        prefs = preferences;
    }
}
