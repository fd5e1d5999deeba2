// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): provides a debug preview surface.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common;

import android.view.SurfaceView;

public interface DebugViewProvider {
    SurfaceView getDebugPreviewSurfaceView(int width, int height);

    /** The provider without a debug view. */
    static SurfaceView a(int width, int height) {
        return null;
    }
}
