/*
 * Adapts Glide's resource-level Transformation to a simpler bitmap hook. The final transform
 * checks the requested size and swaps Integer.MIN_VALUE for the source's own dimension. It then
 * gets the shared bitmap pool and calls the abstract transform that subclasses implement.
 */
package app.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

public abstract class BitmapTransformBase implements Transformation<Bitmap> {
    /**
     * Subclasses draw into a bitmap of outWidth by outHeight. Returning toTransform itself makes
     * the caller reuse the incoming resource.
     */
    public abstract Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    @Override
    public final Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        if (Util.isValidDimensions(outWidth, outHeight)) {
            BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
            Bitmap toTransform = resource.get();
            // Integer.MIN_VALUE is Target.SIZE_ORIGINAL, so a 640x480 source requested at original
            // size in both directions gets targets 640 and 480.
            int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
            int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;
            context.getApplicationContext();
            Bitmap transformed = this.transform(bitmapPool,
                    toTransform,
                    targetWidth,
                    targetHeight);
            // Only a new bitmap is wrapped in a BitmapResource tied to the pool. An unchanged
            // bitmap keeps the original resource, so it is not wrapped twice.
            return toTransform.equals(transformed) ? resource : BitmapResource.obtain(transformed, bitmapPool);
        } else {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
    }
}
