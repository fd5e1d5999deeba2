// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the events of a shown banner.
package banner;

public interface AdEventListener extends z4.AdEventCallback {
    void onAppEvent(String name, String data);
}
