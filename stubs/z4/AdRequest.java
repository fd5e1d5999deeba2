// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): one ad request.
package z4;

import android.os.Bundle;

import java.util.Map;
import java.util.Set;

/**
 * Holds one ad request's unit id, targeting values and extras exactly as the constructor receives
 * them.
 */
public class AdRequest {
    public final String adUnitId;
    public final Set<String> keywords;
    public final String contentUrl;
    public final Map<String, String> customTargeting;
    public final Bundle extras;
    public final Set<String> categoryExclusions;
    public final Set<String> neighboringContentUrls;
    public final Map<String, Bundle> adSourceExtras;

    public AdRequest(String adUnitId, Set<String> keywords, String contentUrl, Map<String, String> customTargeting,
            Bundle extras, Set<String> categoryExclusions, Set<String> neighboringContentUrls,
            Map<String, Bundle> adSourceExtras) {
        this.adUnitId = adUnitId;
        this.keywords = keywords;
        this.contentUrl = contentUrl;
        this.customTargeting = customTargeting;
        this.extras = extras;
        this.categoryExclusions = categoryExclusions;
        this.neighboringContentUrls = neighboringContentUrls;
        this.adSourceExtras = adSourceExtras;
    }
}
