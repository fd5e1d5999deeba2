/*
 * Builds a lookup from each Bitmap.CompressFormat ordinal to a case number: JPEG 1, PNG 2, WEBP 3,
 * and every other format 0.
 */
package app.imagesearch;

import android.graphics.Bitmap;

// 位图格式映射表
public abstract class BitmapFormatMap {
    public static final int[] $SwitchMap$android$graphics$Bitmap$CompressFormat;

    static {
        int[] formats = new int[Bitmap.CompressFormat.values().length];
        // Each assignment has its own catch of NoSuchFieldError. A format missing on the running
        // platform just leaves its slot at 0 instead of failing class initialization.
        try {
            formats[Bitmap.CompressFormat.JPEG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            formats[Bitmap.CompressFormat.PNG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            formats[Bitmap.CompressFormat.WEBP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$graphics$Bitmap$CompressFormat = formats;
    }
}
