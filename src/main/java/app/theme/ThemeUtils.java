package app.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/** Reads the context's theme attributes and its night mode. */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isDark(Context context) {
        return isDarkMode(context);
    }

    public static boolean isLightMode(Context context) {
        return !isDarkMode(context);
    }

    /** The colour the theme attribute gives, or 0 when the theme does not set it. */
    public static int resolveColor(int attr, Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** The dimension the theme attribute gives in pixels, or 0 when the theme does not set it. */
    public static int resolveDimension(int attr, Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** The drawable the theme attribute gives, or null when the theme does not set it. */
    public static Drawable resolveDrawable(int attr, Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    public static Drawable resolveAttr(int attr, Context context) {
        return resolveDrawable(attr, context);
    }

    public static boolean getBoolean(int attr, Context context, boolean defaultValue) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }
}
