// Stand-in for the media3 media source that the Columbus ad SDK shades (not served by Maven Central): the media an ad's player preloads.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source;

public interface MediaSource {
}
