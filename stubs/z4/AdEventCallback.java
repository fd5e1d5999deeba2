// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the full-screen content events of a shown ad.
package z4;

public interface AdEventCallback {
    void onAdClicked();

    void onAdDismissedFullScreenContent();

    void onAdFailedToShowFullScreenContent(AdError adError);

    void onAdImpression();

    void onAdPaid(AdValue adValue);

    void onAdShowedFullScreenContent();
}
