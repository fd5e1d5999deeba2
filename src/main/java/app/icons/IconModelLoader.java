package app.icons;

import decode.FrameOptions;

import keys.ValueKey;

import loadcore.LoadOptions;

import modelload.LoadEntry;
import modelload.SourceLoader;
import modelload.UriFetcher;

import thumbs.ThumbFetcher;
import thumbs.ThumbnailQuery;

import app.dispatch2.AppUtils;

import android.content.Context;
import android.net.Uri;

/**
 * modelType picks the model: 0 takes ActivityIconKey and 1 takes ShortcutKey. 2 takes any
 * MediaStore Uri, 3 takes image thumbnails, and every other value takes video thumbnails.
 */
public final class IconModelLoader
        implements SourceLoader {
    public Context context;

    public final int modelType;


    public IconModelLoader(int modelType) {
        this.modelType = modelType;
    }

    public IconModelLoader(Context context, int modelType) {
        this.modelType = modelType;
        // Types 3 and 4 keep the application context. All other types keep the context as given.
        switch (modelType) {
            case 3:
                this.context = context.getApplicationContext();
                break;
            case 4:
                this.context = context.getApplicationContext();
                break;
            default:
                this.context = context;
                break;
        }
    }

    // Video thumbnails are only served for small requests without a specific frame
    private LoadEntry buildVideoThumbnail(Uri uri, int width, int height, LoadOptions options) {
        // Integer.MIN_VALUE in either dimension rules out a thumbnail. Bounds are inclusive:
        // 512x384 passes, while 513x100 returns null and no loader is used.
        if (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384) {
            Long frame = (Long) options.get(FrameOptions.FRAME_TIME);
            // The frame time must be present and exactly -1. Any specific frame falls through to
            // null.
            if (frame != null && frame.longValue() == -1L) {
                return new LoadEntry(new ValueKey(uri), ThumbFetcher.build(context, uri, new ThumbnailQuery(context.getContentResolver(), 1)));
            }
        }
        return null;
    }

    private LoadEntry buildImageThumbnail(Uri uri, int width, int height, LoadOptions options) {
        if (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384) {
            return new LoadEntry(new ValueKey(uri), ThumbFetcher.build(context, uri, new ThumbnailQuery(context.getContentResolver(), 0)));
        }
        return null;
    }

    private LoadEntry buildUriLoadData(Uri uri) {
        return new LoadEntry(new ValueKey(uri), new UriFetcher(0, context, uri));
    }

    @Override
    public LoadEntry buildLoadData(Object object, int width, int height, LoadOptions options) {

        // The casts assume handles() accepted the object. For types 2 and up, a non-Uri model
        // throws ClassCastException.
        switch (modelType) {
            case 3:
                return buildImageThumbnail((Uri) object, width, height, options);
            default:
                return buildVideoThumbnail((Uri) object, width, height, options);
            case 2:
                return buildUriLoadData((Uri) object);
            case 0:
                return new LoadEntry((ActivityIconKey) object, new AppIconFetcher(context, (ActivityIconKey) object));
            case 1:
                return new LoadEntry((ShortcutKey) object, new ShortcutIconFetcher(context, (ShortcutKey) object));

        }
    }

    private boolean isVideoUri(Uri uri) {
        return AppUtils.isMediaStoreUri(uri) && uri.getPathSegments().contains("video");
    }

    @Override
    public boolean handles(Object object) {
        Uri uri;
        switch (modelType) {
            case 3:
                uri = (Uri) object;
                // Type 3 takes MediaStore Uris without a "video" path segment. Other types take
                // those with one, so image and video loaders split the MediaStore Uris between
                // them.
                return AppUtils.isMediaStoreUri(uri) && !uri.getPathSegments().contains("video");
            case 2:
                return AppUtils.isMediaStoreUri((Uri) object);
            case 0:
            case 1:
                // Key models are accepted without any check. buildLoadData casts them to the
                // matching key class.
                return true;
            default:
                return isVideoUri((Uri) object);
        }
    }
}
