// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): an icon ad request.
package A4;

import android.os.Bundle;

import java.util.Map;
import java.util.Set;

import z4.AdRequest;

public class IconAdRequest extends AdRequest {
    public final IconAdPlacement iconAdPlacement;
    public final z4.AdChoicesPlacement adChoicesPlacement;
    public final String correlator;

    public IconAdRequest(String adUnitId, Set<String> keywords, String contentUrl, Map<String, String> customTargeting,
            Bundle extras, Set<String> categoryExclusions, Set<String> neighboringContentUrls,
            Map<String, Bundle> adSourceExtras, IconAdPlacement iconAdPlacement, z4.AdChoicesPlacement adChoicesPlacement, String correlator) {
        super(adUnitId, keywords, contentUrl, customTargeting, extras, categoryExclusions, neighboringContentUrls,
                adSourceExtras);
        this.iconAdPlacement = iconAdPlacement;
        this.adChoicesPlacement = adChoicesPlacement;
        this.correlator = correlator;
    }
}
