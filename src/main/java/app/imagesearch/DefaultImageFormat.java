/*
 * Holds JPEG as the shared default Bitmap compression format.
 */
package app.imagesearch;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

// 默认图片格式
public abstract class DefaultImageFormat {
    @NonNull
    public static final Bitmap.CompressFormat defaultFormat = Bitmap.CompressFormat.JPEG;
}
