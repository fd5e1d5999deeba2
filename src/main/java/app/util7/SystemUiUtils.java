/*
 * Answers system UI questions. isGestureNavEnabled reads two global settings once and caches the
 * answer in a static Boolean for the process lifetime. isNightMode checks the current
 * configuration's night bits. openDeepLink opens a URI through a default Custom Tabs intent and
 * reports false on any exception.
 */
package app.util7;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.regex.Pattern;

public abstract class SystemUiUtils {

    // Cached navigation mode, null until detected.
    public static Boolean gestureNavEnabled;

    static {
        Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*)[\\s|\\p{javaSpaceChar}]*$");
        gestureNavEnabled = null;
    }

    public static boolean isGestureNavEnabled(Context context) {
        // The lookup is lazy and unsynchronized; concurrent first calls may both read the
        // settings, which yields the same value.
        if (gestureNavEnabled == null) {
            detectNavigationMode(context);
        }
        // detectNavigationMode always assigns a non-null value, so this unboxing cannot throw.
        return gestureNavEnabled;
    }

    public static boolean isNightMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode;
        // The mask keeps only the night bits: a uiMode of 0x21 masked with 0x30 gives 0x20, which
        // equals UI_MODE_NIGHT_YES.
        return (mode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean openDeepLink(Context context, String uriString) {
        try {
            // A default builder sets no animations, so startAnimationBundle may be null;
            // startActivity accepts null options.
            CustomTabsIntent sessionWrapper = new CustomTabsIntent.Builder().build();
            Uri uri = Uri.parse(uriString);
            Intent intent = sessionWrapper.intent;
            intent.setData(uri);
            context.startActivity(
                intent,
                sessionWrapper.startAnimationBundle);
            return true;
        } catch (Exception e) {
            // Any start failure, such as no handler for the URI, is printed and reported as false
            // rather than thrown.
            e.printStackTrace();
            return false;
        }
    }

    public static void detectNavigationMode(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // A missing or zero force_fsg_nav_bar gives true. Only a non-zero value leads to reading
        // hide_gesture_line, where missing or zero again gives true. For example, 1 and 1 give
        // false.
        gestureNavEnabled = Settings.Global.getInt(contentResolver, "force_fsg_nav_bar", 0) == 0;
        if (!gestureNavEnabled) {
            gestureNavEnabled = Settings.Global.getInt(context.getContentResolver(), "hide_gesture_line", 0) == 0;
        }
    }
}
