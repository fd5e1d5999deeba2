/*
 * Abstract image loader with one process-wide instance. getInstance lazily builds a
 * PicassoImageLoader around an AppContextHelper, and callers then load or display images into
 * ImageViews. An ErrorCallback receives a Throwable on error.
 */
package io.branch.search.internal.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import io.branch.search.internal.util.AppContextHelper;

public abstract class ImageLoader
{
    public static ImageLoader instance;
    
    public abstract void load(final ImageRequest request, final ImageView imageView, final int placeholderRes, final ErrorCallback callback);
    
    public abstract void display(final ImageRequest request, final ImageView imageView, final Drawable drawable);
    
    /**
     * Synchronized so concurrent first calls create one instance; only the first call's Context is
     * used, and a value already stored in instance is returned as it is.
     */
    public static synchronized ImageLoader getInstance(final Context context) {
        if (ImageLoader.instance == null) {
            ImageLoader.instance = new PicassoImageLoader(new AppContextHelper(context));
        }
        return ImageLoader.instance;
    }
    
    public interface ErrorCallback {
        void onError(final Throwable error);
    }
}
