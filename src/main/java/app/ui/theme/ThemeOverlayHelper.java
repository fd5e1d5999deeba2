package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.theming.ThemeContextWrapper;

/**
 * Helper class to handle theme and style overlays for Views.
 */
public abstract class ThemeOverlayHelper {

    /**
     * Index 0 is android:theme and index 1 is a second theme attribute; the TypedArray reads below
     * use these positions.
     */
    public static final int[] themeAttrs = {
            android.R.attr.theme,
            2130970668
    };

    public static final int[] styleAttrs = {
            2130969892
    };

    /**
     * Wraps the provided context with a custom theme overlay if defined.
     *
     * @param context      The base context.
     * @param attrs        The attribute set from the View's XML definition.
     * @param defStyleAttr The default style attribute.
     * @param defStyleRes  The default style resource.
     * @return A ThemeContextWrapper with the applied theme overlays, or the original context.
     */
    public static Context wrapWithStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Reads the one attribute in styleAttrs from the XML or the default style; 0 means no
        // style is set.
        TypedArray tmpAtr = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        int styleId = tmpAtr.getResourceId(0, 0);
        tmpAtr.recycle();

        // If the context already wraps this same style, it is not wrapped again, so nested views
        // do not stack identical wrappers.
        boolean isStyleSame = context instanceof ThemeContextWrapper && ((ThemeContextWrapper) context).themeResId == styleId;

        if (styleId != 0 && !isStyleSame) {
            ThemeContextWrapper wrapper = new ThemeContextWrapper(context, styleId);

            TypedArray tmpThemeArray = context.obtainStyledAttributes(attrs, themeAttrs);
            int tempTheme = tmpThemeArray.getResourceId(0, 0);
            int customTheme = tmpThemeArray.getResourceId(1, 0);
            tmpThemeArray.recycle();

            // android:theme wins; the second attribute is used only when android:theme is absent.
            int resultTheme = tempTheme == 0 ? customTheme : tempTheme;
            if (resultTheme != 0) {
                // Applied with force=true on top of the style, so its values override the style's.
                wrapper.getTheme().applyStyle(resultTheme, true);
            }

            return wrapper;
        }

        return context;
    }
}
