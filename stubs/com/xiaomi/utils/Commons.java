// Stand-in for the mediation ad SDK's helpers (com.xiaomi.utils, not served by any registry):
// device language and country, the personal-ad and dark-mode settings. decodeString does not
// decode: the SDK's hidden strings stay as they are.
package com.xiaomi.utils;

import android.content.Context;

import java.util.Locale;

public final class Commons {
    private static Boolean darkModeFromMedia;
    public static Boolean personalAd;
    public static boolean personalizedAdEnabled = true;

    private Commons() {
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry(Context context) {
        return Locale.getDefault().getCountry();
    }

    public static void setPersonalAd(Context context, Boolean consent) {
        personalAd = consent;
    }

    public static void setPersonalizedAdEnabled(boolean enabled) {
        personalizedAdEnabled = enabled;
    }

    public static Boolean getDarkModeFromMedia() {
        return darkModeFromMedia;
    }

    public static void setDarkModeFromMedia(Boolean darkMode) {
        darkModeFromMedia = darkMode;
    }

    public static String decodeString(String hidden) {
        return hidden;
    }

    /** A new instance of the named class when it is of the given type, else null. */
    public static <T> T createObject(String className, Class<T> type) {
        try {
            Object object = Class.forName(className).getConstructor().newInstance();
            return type.isInstance(object) ? type.cast(object) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
