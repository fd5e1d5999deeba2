// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): a request check that failed.
package ads_mobile_sdk;

public abstract class zzcio {
    public abstract String message();
}
