// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): the data a read targets.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.datasource;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;
    public final String key;

    public DataSpec(Uri uri, String key) {
        this.uri = uri;
        this.key = key;
    }
}
