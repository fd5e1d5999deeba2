// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): the ad format of a request.
package ads_mobile_sdk;

public enum zzsq {
    NATIVE, ICON, BANNER, INTERSTITIAL, REWARDED, APP_OPEN
}
