// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): an activity lifecycle state.
package ads_mobile_sdk;

public enum zzcea {
    CREATED, RESUMED, PAUSED, DESTROYED
}
