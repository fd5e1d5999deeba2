// Stand-in for CameraX's image capture config (a camera device; camera-core is not served): its options.
package cameracore;

public final class StillCaptureOptions {
    public static final String OUTPUT_FORMAT = "camerax.core.imageCapture.outputFormat";

    public final OptionBundle options;

    public StillCaptureOptions(OptionBundle options) {
        this.options = options;
    }
}
