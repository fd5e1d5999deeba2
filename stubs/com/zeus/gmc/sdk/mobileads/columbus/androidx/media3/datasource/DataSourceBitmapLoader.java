// Stand-in for the media3 bitmap loader the Columbus SDK shades (ad SDK, not served by any registry): decodes
// a bitmap from bytes or from a file URI.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.datasource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public final class DataSourceBitmapLoader {
    public static Bitmap c(DataSourceBitmapLoader loader, byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) throw new IllegalArgumentException("Could not decode image data");
        return bitmap;
    }

    public static Bitmap a(DataSourceBitmapLoader loader, Uri uri) {
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        if (bitmap == null) throw new IllegalArgumentException("Could not decode image at " + uri);
        return bitmap;
    }
}
