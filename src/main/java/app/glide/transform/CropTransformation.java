/*
 * Scales a bitmap into a pooled bitmap of the requested size according to cropType. The image is
 * drawn from the top-left corner, so whatever exceeds the output is cut off. The equality checks
 * and the disk cache key depend on cropType, so each crop mode is cached separately.
 */
package app.glide.transform;

import app.crop.CropType;
import app.dispatch2.StringFormatter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

// 裁剪转换
public final class CropTransformation extends BitmapTransformBase {
    /**
     * Raw crop setting. CropType.toIndex turns it into the index that selects the scaling, and
     * equals compares this raw value.
     */
    public int cropType;

    // 用字符串更新消息摘要
    @Override
    public final void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The fixed prefix plus the crop description gives transformations with different crop
        // types different disk cache keys.
        String s = "jp.wasabeef.glide.transformations.CropTransformation.1".concat(StringFormatter.describeCropType(this.cropType));
        byte[] bytes = s.getBytes(Key.CHARSET);
        messageDigest.update(bytes);
    }

    // 裁剪转换
    @Override
    public final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A null config falls back to ARGB_8888, so the pool request always has a config.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        float width = (float)outWidth;
        float height = (float)outHeight;
        float sourceWidth = (float)toTransform.getWidth();
        float sourceHeight = (float)toTransform.getHeight();
        int cropIndex = CropType.toIndex(this.cropType);
        float scale;
        // Index 0 picks the scale that fills both dimensions. For a 200x100 source into 100x100,
        // 200*100 > 100*100, so scale is 100/100 = 1 and the extra width is clipped. Index 1 fits
        // the width, index 2 fits the height, and any other index gives scale 0.
        if (cropIndex != 1) {
            if (cropIndex != 0) {
                if (cropIndex == 2) {
                    scale = height / sourceHeight;
                } else {
                    scale = 0.0F;
                }
            } else if (sourceWidth * height > sourceHeight * width) {
                scale = height / sourceHeight;
            } else {
                scale = width / sourceWidth;
            }
        } else {
            scale = width / sourceWidth;
        }

        Matrix matrix = new Matrix();
        // No translation is applied, so the scaled image stays anchored at the top-left corner.
        matrix.setScale(scale, scale);
        Bitmap bitmap = pool.get(outWidth, outHeight, config);
        Paint defaultPaint = new Paint(TransformationUtils.PAINT_FLAGS);
        // Copying hasAlpha makes transparency handling of the output match the source.
        bitmap.setHasAlpha(toTransform.hasAlpha());

        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(toTransform, matrix, paint);
            // Detaching the canvas drops its reference to the output bitmap before the bitmap is
            // returned.
            canvas.setBitmap(null);
        } catch (Exception e) {
            // If drawing fails, the pooled bitmap goes back to the pool instead of leaking, and
            // the error is rethrown unchecked.
            pool.put(bitmap);
            throw new RuntimeException(e);
        }

        return bitmap;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof CropTransformation && ((CropTransformation) other).cropType == this.cropType;
    }

    @Override
    public final int hashCode() {
        // Equal instances share cropType and therefore the same index, which keeps hashCode
        // consistent with equals.
        return 10 * CropType.toIndex(this.cropType) - 1462327117;
    }

    @NonNull
    @Override
    public final String toString() {
        return "CropTransformation(cropType=" + StringFormatter.describeCropType(this.cropType) + ")";
    }

    /**
     * Single static paint that every instance shares for the drawBitmap call.
     */
    public static final Paint paint = new Paint(6);
}
