// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): a loaded custom native ad: its media and event callback.
package E4;

public abstract class CustomNativeAdImpl implements CustomNativeAd {
    public MediaContent mediaContent;
    private NativeAdEventCallback adEventCallback;

    public NativeAdEventCallback getAdEventCallback() {
        return adEventCallback;
    }

    public void setAdEventCallback(NativeAdEventCallback callback) {
        adEventCallback = callback;
    }
}
