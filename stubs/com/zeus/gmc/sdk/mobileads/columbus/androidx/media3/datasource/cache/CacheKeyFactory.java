// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): builds the cache key of the data a read targets.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.datasource.cache;

import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.datasource.DataSpec;

public interface CacheKeyFactory {
    String buildCacheKey(DataSpec dataSpec);

    /** The default key: the spec's own key, else its URI. */
    static String b(DataSpec dataSpec) {
        return dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
    }
}
