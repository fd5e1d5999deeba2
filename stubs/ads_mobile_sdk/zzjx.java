// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): the SDK's process-wide entry point.
package ads_mobile_sdk;

public final class zzjx {
    public static final zzju zza = new zzju();

    private zzjx() {
    }
}
