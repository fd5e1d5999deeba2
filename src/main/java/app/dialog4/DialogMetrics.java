/*
 * Computes a dialog's width and height in pixels from size attributes read out of the dialogSize
 * styleable. The constructor copies each attribute that is present into its TypedValue field and
 * records the screen size, the height in dp and whether the device is a pad. resolveSizes then
 * picks the major or minor spec for each axis and resolveDimension turns it into pixels.
 */
package app.dialog4;

import app.media.MultiServiceProvider;

import app.rewarded.impl.ScreenUtils;

import app.rewarded.impl.DeviceUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;

/** Represents the computed dimensions of a dialog. */
public final class DialogMetrics {
    public final Point screenSize = new Point();
    public final Context context;
    public MultiServiceProvider dimensionResolver;
    public boolean isPad;
    public int heightDp;
    public TypedValue widthMajorValue;
    public TypedValue widthMinorValue;
    public TypedValue heightMajorValue;
    public TypedValue heightMinorValue;
    public TypedValue fixedWidthMajorValue;
    public TypedValue fixedWidthMinorValue;
    public TypedValue fixedHeightMajorValue;
    public TypedValue fixedHeightMinorValue;
    public int insetMode;
    public boolean floating;
    public boolean fullScreen;

    public DialogMetrics(Context context, AttributeSet attrs) {
        this.context = context;
        // Without attrs every size spec stays null, and resolveDimension then yields 0 for it.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, id.Styleables.dialogSize);
            if (array.hasValue(29)) {
                widthMajorValue = new TypedValue();
                array.getValue(29, widthMajorValue);
            }
            if (array.hasValue(26)) {
                widthMinorValue = new TypedValue();
                array.getValue(26, widthMinorValue);
            }
            if (array.hasValue(28)) {
                heightMajorValue = new TypedValue();
                array.getValue(28, heightMajorValue);
            }
            if (array.hasValue(27)) {
                heightMinorValue = new TypedValue();
                array.getValue(27, heightMinorValue);
            }
            if (array.hasValue(36)) {
                fixedWidthMajorValue = new TypedValue();
                array.getValue(36, fixedWidthMajorValue);
            }
            if (array.hasValue(35)) {
                fixedWidthMinorValue = new TypedValue();
                array.getValue(35, fixedWidthMinorValue);
            }
            if (array.hasValue(33)) {
                fixedHeightMajorValue = new TypedValue();
                array.getValue(33, fixedHeightMajorValue);
            }
            if (array.hasValue(34)) {
                fixedHeightMinorValue = new TypedValue();
                array.getValue(34, fixedHeightMinorValue);
            }
            if (array.hasValue(31)) {
                array.getValue(31, new TypedValue());
            }
            // The TypedArray is recycled once all values are copied out; the TypedValue fields
            // stay valid afterwards because they are separate objects filled by getValue.
            array.recycle();
        }
        ScreenUtils.getScreenSize(context, screenSize);
        float density = context.getResources().getDisplayMetrics().density;
        // Height in dp is truncated, e.g. 2400 px at density 3.0 gives 800.
        heightDp = (int) (screenSize.y / density);
        isPad = DeviceUtils.isPad(context);
    }

    public final int[] resolveSizes(
            TypedValue major, TypedValue minor, TypedValue majorH, TypedValue minorH,
            boolean isMaxwell) {
        boolean isPortrait;
        // Floating dialogs and pads always take the minor specs.
        boolean useMinor = floating || isPad;

        int width = screenSize.x;
        Context ctx = context;
        // A zero screen size gives no usable comparison, so orientation comes from
        // ScreenUtils.isPortrait instead.
        if (width == 0 && screenSize.y == 0) {
            isPortrait = ScreenUtils.isPortrait(ctx);
        } else {
            isPortrait = width < screenSize.y;
        }
        int screenHeightDp = heightDp;
        // getClass here serves only as a check on dimensionResolver: a null value throws
        // NullPointerException, so it must be set before resolveSizes is called.
        dimensionResolver.getClass();
        // Landscape with a height below 500 dp also picks the minor spec; e.g. a height of 1080 px
        // at density 3.0 is 360 dp.
        TypedValue widthSpec =
                (useMinor || !isPortrait && screenHeightDp < 500) ? minor : major;
        // A fraction in the width spec takes the side chosen by isMaxwell; one in the height spec
        // always takes the screen height.
        int w = resolveDimension(widthSpec, isMaxwell);

        MultiServiceProvider resolver = dimensionResolver;
        if (screenSize.x == 0 && screenSize.y == 0) {
            isPortrait = ScreenUtils.isPortrait(ctx);
        } else {
            isPortrait = screenSize.x < screenSize.y;
        }
        screenHeightDp = heightDp;
        resolver.getClass();
        TypedValue heightSpec =
                (useMinor || !isPortrait && screenHeightDp < 500) ? minorH : majorH;
        int h = resolveDimension(heightSpec, false);

        return new int[] {w, h};
    }

    /**
     * Returns 0 for a null value, an empty one (TYPE_NULL) or any type other than TYPE_DIMENSION
     * (5) and TYPE_FRACTION (6); the result is truncated to int.
     */
    public final int resolveDimension(TypedValue typedValue, boolean useWidth) {
        if (typedValue == null) {
            return 0;
        }
        int type = typedValue.type;
        if (type == 0) {
            return 0;
        }
        float dimension = 0.0f;
        if (type == 5) {
            dimension = typedValue.getDimension(context.getResources().getDisplayMetrics());
        } else if (type != 6) {
            return 0;
        } else {
            int base = screenSize.x;
            if (!useWidth) {
                base = screenSize.y;
            }
            // Base and parent base are the same, so 90% and 90%p both give 972 on a 1080 px side.
            dimension = typedValue.getFraction(base, base);
        }
        return (int) dimension;
    }
}
