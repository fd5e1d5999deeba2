// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): a banner ad request.
package banner;

import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.Set;

import z4.AdRequest;
import z4.VideoOptions;

public class BannerRequest extends AdRequest {
    public final AdSize adSize;
    public final List<AdSize> adSizes;
    public final VideoOptions videoOptions;

    public BannerRequest(String adUnitId, Set<String> keywords, String contentUrl, Map<String, String> customTargeting,
            Bundle extras, Set<String> categoryExclusions, Set<String> neighboringContentUrls,
            Map<String, Bundle> adSourceExtras, AdSize adSize, List<AdSize> adSizes, VideoOptions videoOptions) {
        super(adUnitId, keywords, contentUrl, customTargeting, extras, categoryExclusions, neighboringContentUrls,
                adSourceExtras);
        this.adSize = adSize;
        this.adSizes = adSizes;
        this.videoOptions = videoOptions;
    }
}
