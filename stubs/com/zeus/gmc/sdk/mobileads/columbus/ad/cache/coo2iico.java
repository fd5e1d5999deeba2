// Stand-in for the Columbus ad SDK's native ad cache (ad SDK, not served by any registry; ads are not
// rebuilt): the ads kept per ad tag.
package com.zeus.gmc.sdk.mobileads.columbus.ad.cache;

import com.zeus.gmc.sdk.mobileads.columbus.ad.enity.NativeAdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class coo2iico {
    public final Map<String, List<Object>> ads = new HashMap<>();

    /** Keeps one more ad for the tag. */
    public static void a(coo2iico cache, String tagId, NativeAdInfo ad) {
        synchronized (cache.ads) {
            List<Object> list = cache.ads.get(tagId);
            if (list == null) {
                list = new ArrayList<>();
                cache.ads.put(tagId, list);
            }
            list.add(ad);
        }
    }

    /** Keeps the loaded ads for the tag in place of the earlier ones. */
    public static void b(coo2iico cache, List<?> loaded, String tagId) {
        synchronized (cache.ads) {
            cache.ads.put(tagId, new ArrayList<>(loaded));
        }
    }
}
