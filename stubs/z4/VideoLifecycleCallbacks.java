// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the video lifecycle events of a video ad.
package z4;

public interface VideoLifecycleCallbacks {
    void onVideoEnd();

    void onVideoMute(boolean muted);

    void onVideoPause();

    void onVideoPlay();

    void onVideoStart();
}
