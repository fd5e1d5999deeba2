// Stand-in for the Columbus ad SDK's video precache (ad SDK, not served by any registry; ads are not
// rebuilt): the downloads it runs, by video URL.
package com.zeus.gmc.sdk.mobileads.columbus.internal.c2cic2;

import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.offline.ProgressiveDownloader;

import java.util.HashMap;
import java.util.Map;

public class c2oc2i {
    public final Map<String, ProgressiveDownloader> downloads = new HashMap<>();

    /** Records the downloader started for the video URL. */
    public static void a(c2oc2i cache, String url, ProgressiveDownloader downloader) {
        synchronized (cache.downloads) {
            cache.downloads.put(url, downloader);
        }
    }
}
