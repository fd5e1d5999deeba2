// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): a native ad request.
package E4;

import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.Set;

import z4.AdRequest;
import z4.VideoOptions;

public class NativeAdRequest extends AdRequest {
    public final List<NativeAdType> nativeAdTypes;
    public final List<?> customFormatIds;
    public final boolean disableImageDownloading;
    public final NativeMediaAspectRatio mediaAspectRatio;
    public final z4.AdChoicesPlacement adChoicesPlacement;
    public final VideoOptions videoOptions;
    public final List<?> adSizes;

    public NativeAdRequest(String adUnitId, Set<String> keywords, String contentUrl, Map<String, String> customTargeting,
            Bundle extras, Set<String> categoryExclusions, Set<String> neighboringContentUrls,
            Map<String, Bundle> adSourceExtras, List<NativeAdType> nativeAdTypes, List<?> customFormatIds,
            boolean disableImageDownloading, NativeMediaAspectRatio mediaAspectRatio, z4.AdChoicesPlacement adChoicesPlacement,
            VideoOptions videoOptions, List<?> adSizes) {
        super(adUnitId, keywords, contentUrl, customTargeting, extras, categoryExclusions, neighboringContentUrls,
                adSourceExtras);
        this.nativeAdTypes = nativeAdTypes;
        this.customFormatIds = customFormatIds;
        this.disableImageDownloading = disableImageDownloading;
        this.mediaAspectRatio = mediaAspectRatio;
        this.adChoicesPlacement = adChoicesPlacement;
        this.videoOptions = videoOptions;
        this.adSizes = adSizes;
    }
}
