/*
 * The base for handlers that decide whether they can serve an ImageRequestData and then load it
 * through Picasso into a ValueHolder. By default a handler never retries and reports no replay
 * support, and its retryCount starts at zero.
 */
package app.imageloader;

import android.net.NetworkInfo;

import com.squareup.picasso3.Picasso;

import org.jetbrains.annotations.Nullable;

public abstract class RequestHandler {
    private int retryCount;

    public abstract boolean canHandleRequest(ImageRequestData imageRequestData);

    public int getRetryCount() {
        return this.retryCount;
    }

    public abstract void load(Picasso picasso, ImageRequestData imageRequestData, ValueHolder valueHolder);

    public boolean shouldRetry(boolean condition, @Nullable NetworkInfo networkInfo) {
        return false;
    }

    public boolean supportsReplay() {
        return false;
    }
}
