// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the kind of a native ad.
package E4;

public enum NativeAdType {
    NATIVE, CUSTOM_NATIVE, BANNER
}
