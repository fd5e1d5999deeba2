// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): the code of a failed request check.
package ads_mobile_sdk;

public enum zzcjr {
    INVALID_REQUEST
}
