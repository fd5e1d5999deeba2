package com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * AdId data
 */
public final class GoogleAdIdStore {
    public SharedPreferences prefs;

    private static final String FILE_NAME = "columbus_google_advertising_id";
    private static final String KEY_AD_ID = "columbus_google_advertising_id";

    private static final String LOG_TAG = "SharedPreferencesWrapper";

    /**
     * Constructor
     *
     * @param context Caller's context so that we can get SharedPreferences instance.
     */
    public GoogleAdIdStore(Context context) {
        // With a null context, prefs stays null and every later save does nothing.
        if (context == null) {
            LogUtil.error(LOG_TAG, "context is null, return.");
            return;
        }
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Save Google Advertising ID to SP
     *
     * @param advertisingId string
     */
    public final void saveAdvertisingId(String advertisingId) {
        // Does nothing when the constructor got a null context.
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_AD_ID, advertisingId);
        // apply() writes to disk asynchronously, so a read right after this may come before the
        // write.
        editor.apply();
    }
}
