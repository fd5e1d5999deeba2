// Stand-in for the media3 default preload manager that the Columbus ad SDK shades (not served by Maven Central).
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload;

public class DefaultPreloadManager extends BasePreloadManager<Integer> {
    /** Releases the manager: the recorded preload state is dropped. */
    public static void h(DefaultPreloadManager manager) {
        manager.errors.clear();
    }
}
