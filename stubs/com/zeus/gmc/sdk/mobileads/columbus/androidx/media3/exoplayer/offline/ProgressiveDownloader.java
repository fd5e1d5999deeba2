// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): a
// downloader of one progressive media file, by its URI.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.offline;

public class ProgressiveDownloader {
    public final String uri;

    public ProgressiveDownloader(String uri) {
        this.uri = uri;
    }
}
