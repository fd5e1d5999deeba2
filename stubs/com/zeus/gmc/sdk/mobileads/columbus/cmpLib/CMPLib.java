// Stand-in for the Columbus ad SDK's consent library (not served by any registry). No consent
// form is shown: initCMPWithoutDialog completes the gathering at once, ads may then be requested,
// and the consent strings are the IAB TCF values stored in the default shared preferences.
package com.zeus.gmc.sdk.mobileads.columbus.cmpLib;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

public final class CMPLib {
    public static volatile boolean gatheringComplete;

    private CMPLib() {
    }

    public static void initCMPWithoutDialog(Activity activity) {
        gatheringComplete = true;
    }

    public static boolean canRequestAds(Context context) {
        return gatheringComplete;
    }

    public static String getGDPRContent(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", "");
    }

    public static String getACContent(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_AddtlConsent", "");
    }
}
