// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): a loaded icon ad: its title, icon, call to action, rating
// and event callback.
package A4;

import E4.Image;
import E4.NativeAdImpl;

public abstract class IconAdImpl implements IconAd {
    public String headline;
    public Image icon;
    public String callToAction;
    public NativeAdImpl nativeAd;
    public Double starRating;
    private IconAdEventCallback adEventCallback;

    public IconAdEventCallback getAdEventCallback() {
        return adEventCallback;
    }

    public void setAdEventCallback(IconAdEventCallback callback) {
        adEventCallback = callback;
    }
}
