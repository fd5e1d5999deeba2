// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): reads the message of a failed request check.
package ads_mobile_sdk;

public final class F4_2 {
    private F4_2() {
    }

    public static String e(zzcio failure) {
        return failure.message();
    }
}
