// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): turns an icon request into the form the builder takes.
package ads_mobile_sdk;

public final class q6_2 {
    private q6_2() {
    }

    public static Object a(Object request) {
        return request;
    }
}
