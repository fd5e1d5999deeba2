/*
 * Serves as a Glide model loader whose behaviour is chosen by modelType. Type 0 maps an
 * ActivityIconKey to AppIconFetcher, 1 maps a ShortcutKey to ShortcutIconFetcher, 2 streams a
 * MediaStore Uri through the content resolver, 3 gives MediaStore image thumbnails, and every
 * other value gives MediaStore video thumbnails. handles and buildLoadData switch on the same
 * value, and the casts in buildLoadData rely on the matching handles branch having accepted the
 * model.
 */
package app.icons;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.signature.ObjectKey;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

public final class IconModelLoader
        implements ModelLoader<Object, InputStream> {
    /**
     * The single-argument constructor leaves this unset, so factories assign it afterwards. Every
     * branch of buildLoadData hands it to a fetcher.
     */
    public Context context;

    public final int modelType;


    public IconModelLoader(int modelType) {
        this.modelType = modelType;
    }

    public IconModelLoader(Context context, int modelType) {
        this.modelType = modelType;
        // Types 3 and 4 keep the application context, while any other type keeps the context as
        // passed.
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
    private LoadData<InputStream> buildVideoThumbnail(Uri uri, int width, int height, Options options) {
        // Integer.MIN_VALUE is Glide's original-size marker, so both dimensions must be known and
        // within 512 by 384. For example, 400 by 300 proceeds, while 600 by 300 returns null.
        if (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384) {
            Long frame = options.get(VideoDecoder.TARGET_FRAME);
            // The thumbnail is used only when the target-frame option is present and equals -1. An
            // unset option also falls through to null.
            if (frame != null && frame.longValue() == -1L) {
                return new LoadData<>(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(context, uri));
            }
        }
        // A null result tells Glide that this loader cannot serve the request.
        return null;
    }

    private LoadData<InputStream> buildImageThumbnail(Uri uri, int width, int height, Options options) {
        if (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384) {
            return new LoadData<>(new ObjectKey(uri), ThumbFetcher.buildImageFetcher(context, uri));
        }
        return null;
    }

    private LoadData<InputStream> buildUriLoadData(Uri uri) {
        return new LoadData<>(new ObjectKey(uri), new StreamLocalUriFetcher(context.getContentResolver(), uri));
    }

    @Override
    public LoadData<InputStream> buildLoadData(Object object, int width, int height, Options options) {

        // Any type other than 0 to 3 reaches the video-thumbnail branch, which may return null.
        switch (modelType) {
            case 3:
                return buildImageThumbnail((Uri) object, width, height, options);
            default:
                return buildVideoThumbnail((Uri) object, width, height, options);
            case 2:
                return buildUriLoadData((Uri) object);
            case 0:
                // The key itself is the cache key, so equal ActivityIconKeys share cached results.
                return new LoadData<>((ActivityIconKey) object, new AppIconFetcher(context, (ActivityIconKey) object));
            case 1:
                return new LoadData<>((ShortcutKey) object, new ShortcutIconFetcher(context, (ShortcutKey) object));

        }
    }

    private boolean isVideoUri(Uri uri) {
        return MediaStoreUtil.isMediaStoreUri(uri) && uri.getPathSegments().contains("video");
    }

    @Override
    public boolean handles(Object object) {
        Uri uri;
        switch (modelType) {
            case 3:
                uri = (Uri) object;
                // This excludes exactly the uris isVideoUri accepts, so type 3 and the default
                // type split MediaStore uris between them.
                return MediaStoreUtil.isMediaStoreUri(uri) && !uri.getPathSegments().contains("video");
            case 2:
                return MediaStoreUtil.isMediaStoreUri((Uri) object);
            case 0:
            case 1:
                // Key-based types accept every model without checking it.
                return true;
            default:
                return isVideoUri((Uri) object);
        }
    }
}
