package app.image.request;

import android.graphics.drawable.Drawable;

import app.image.target.LoadTarget;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import feature.registry.ImageResource;

/** A Glide request listener in the form the feed's icon loads implement. */
public interface ImageLoadListener extends RequestListener<Drawable> {
    /** True when the failure is handled and Glide should not show its error drawable. */
    boolean onLoadFailed(ImageResource model, LoadTarget target);

    /** cat is the data source's ordinal. */
    void onResourceReady(int cat, Object resource, Object model);

    @Override
    default boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return onLoadFailed(new ImageResource(model, e), new LoadTarget(target));
    }

    @Override
    default boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        onResourceReady(dataSource.ordinal(), resource, model);
        return false;
    }
}
