// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): a media
// track's format, by its sample MIME type.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common;

public final class Format {
    public final String sampleMimeType;

    public Format(String sampleMimeType) {
        this.sampleMimeType = sampleMimeType;
    }
}
