/*
 * Reads the display's full size in pixels, including areas such as system bars, and checks whether
 * the current configuration is portrait.
 */
package app.rewarded.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.WindowManager;

/** The screen's size in pixels and its orientation. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static void getScreenSize(Context context, Point size) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The caller's Point is filled in place; nothing is returned.
        windowManager.getDefaultDisplay().getRealSize(size);
    }

    public static boolean isPortrait(Context context) {
        // Any other orientation value, such as landscape or undefined, gives false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
