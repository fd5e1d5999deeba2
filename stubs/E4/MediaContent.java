// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the media content of a native ad and its video controller.
package E4;

public class MediaContent {
    public final z4.VideoController videoController;

    public MediaContent(z4.VideoController videoController) {
        this.videoController = videoController;
    }
}
