// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): how a video ad plays.
package z4;

public class VideoOptions {
    public final boolean startMuted;
    public final boolean customControlsRequested;

    public VideoOptions(boolean startMuted, boolean customControlsRequested) {
        this.startMuted = startMuted;
        this.customControlsRequested = customControlsRequested;
    }

    @Override
    public String toString() {
        return "VideoOptions(startMuted=" + startMuted + ", customControlsRequested=" + customControlsRequested + ")";
    }
}
