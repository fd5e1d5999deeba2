package app.rewarded.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** Colour checks for backgrounds: a drawable's solid colour, whether a colour is light, night mode. */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** The solid colour of a colour drawable; null for any other drawable. */
    public static Integer extractColor(Drawable drawable) {
        return drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor() : null;
    }

    public static Integer colorOf(Drawable drawable) {
        return extractColor(drawable);
    }

    /** Light when the colour's relative luminance is above one half. */
    public static boolean isLightColor(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    public static boolean isLight(int color) {
        return isLightColor(color);
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
