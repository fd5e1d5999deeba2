// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): a loaded native ad: its texts, images, rating, media and
// event callback.
package E4;

import z4.ResponseInfo;

public abstract class NativeAdImpl implements NativeAd {
    public interface Data {
        ResponseInfo zzh();
    }

    public String headline;
    public Image icon;
    public Image image;
    public String body;
    public String callToAction;
    public Data g;
    public Double starRating;
    public MediaContent mediaContent;
    private NativeAdEventCallback adEventCallback;

    public NativeAdEventCallback getAdEventCallback() {
        return adEventCallback;
    }

    public void setAdEventCallback(NativeAdEventCallback callback) {
        adEventCallback = callback;
    }
}
