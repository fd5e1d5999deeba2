// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): a loaded banner ad.
package banner;

public interface BannerAd extends z4.Ad {
    void cleanup();

    void setListener(AdEventListener listener);
}
