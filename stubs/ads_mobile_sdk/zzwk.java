// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): the SDK version.
package ads_mobile_sdk;

public final class zzwk {
    public static final int j = 1;

    private zzwk() {
    }
}
