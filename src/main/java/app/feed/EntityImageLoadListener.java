package app.feed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.image.request.ImageLoadListener;
import app.image.target.LoadTarget;

import com.mi.appfinder.common.bean.FinderEntity;

import feature.registry.ImageResource;

/**
 * When an image fails to load, falls back to the loader's icon for the entity.
 */
public final class EntityImageLoadListener implements ImageLoadListener {
  public final AppViewHolder loader;
  public final ImageView imageView;
  public final FinderEntity entity;

  public EntityImageLoadListener(AppViewHolder loader, ImageView imageView, FinderEntity entity) {
    this.loader = loader;
    this.imageView = imageView;
    this.entity = entity;
  }

  @Override
  public final boolean onLoadFailed(ImageResource model, LoadTarget target) {
    FinderEntity entity = EntityImageLoadListener.this.entity;
    // Glide refuses a load started inside its own callback, so the fallback load is posted.
    imageView.post(() -> loader.loadIcon(imageView, entity));
    // Reports the failure as handled once the fallback load has been posted.
    return true;
  }

  @Override
  public final void onResourceReady(int cat, Object any, Object any1) {
    Drawable drawable = (Drawable) any;
  }
}
