// Stand-in for CameraX's image output option keys (a camera device; camera-core is not served).
package cameracore;

public final class ImageOutputOptions {
    public static final String TARGET_ASPECT_RATIO = "camerax.core.imageOutput.targetAspectRatio";
    public static final String RESOLUTION_SELECTOR = "camerax.core.imageOutput.resolutionSelector";

    private ImageOutputOptions() {
    }
}
