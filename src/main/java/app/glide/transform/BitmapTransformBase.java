package app.glide.transform;

import D2.n_2;

import F2.y_2;

import M2.d_2;

import Y2.o_2;

import android.graphics.Bitmap;

import com.bumptech.glide.b_2;
import com.bumptech.glide.e_2;

/**
 * Subclasses only draw. This base resolves target sizes, checks them and wraps the result.
 */
public abstract class BitmapTransformBase implements n_2 {
    public abstract Bitmap transform(G2.a pool, Bitmap toTransform, int outWidth, int outHeight);

    @Override
    public final y_2 a(e_2 context, y_2 resource, int outWidth, int outHeight) {
        // Sizes that fail this check get the IllegalArgumentException below.
        if (o_2.k(outWidth, outHeight)) {
            G2.a bitmapPool = b_2.a(context).g;
            Bitmap toTransform = (Bitmap) resource.get();
            // Integer.MIN_VALUE keeps the source size. Example: a 640 px wide bitmap gives
            // targetWidth 640.
            int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
            int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;
            context.getApplicationContext();
            Bitmap transformed = this.transform(bitmapPool,
                    toTransform,
                    targetWidth,
                    targetHeight);
            // If transform returned the input bitmap, the original resource is returned unwrapped.
            return toTransform.equals(transformed) ? resource : d_2.d(bitmapPool, transformed);
        } else {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
    }
}
