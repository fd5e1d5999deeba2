// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the events of a native ad.
package E4;

public interface NativeAdEventCallback extends z4.AdEventCallback {
    void onAdSwipeGestureClicked();
}
