// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): keeps the
// HDMI audio state that the SDK's audio-plug receiver reports (1 unplugged, 2 plugged).
package ads_mobile_sdk;

public final class zzcwb {
    public static volatile int hdmiState;

    private zzcwb() {
    }

    public static void zzc(int state) {
        hdmiState = state;
    }
}
