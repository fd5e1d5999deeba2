// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the result of one ad load.
package z4;

public interface AdLoadCallback<T> {
    void onAdLoaded(T ad);

    void onAdFailedToLoad(LoadAdError error);
}
