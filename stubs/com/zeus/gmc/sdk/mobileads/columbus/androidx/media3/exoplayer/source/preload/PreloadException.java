// Stand-in for the media3 preload error that the Columbus ad SDK shades (not served by Maven Central).
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload;

public class PreloadException extends Exception {
    public PreloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
