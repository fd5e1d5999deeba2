// Stand-in for the media3 preload manager that the Columbus ad SDK shades (not served by Maven Central):
// keeps the last preload error per media source.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload;

import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.MediaSource;

import java.util.HashMap;
import java.util.Map;

public class BasePreloadManager<T> {
    public final Map<MediaSource, PreloadException> errors = new HashMap<>();

    /** Records that preloading the source failed. */
    public static void d(BasePreloadManager<?> manager, PreloadException error, MediaSource source) {
        manager.errors.put(source, error);
    }
}
