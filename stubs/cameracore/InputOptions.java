// Stand-in for CameraX's image input option keys (a camera device; camera-core is not served).
package cameracore;

public final class InputOptions {
    public static final String DYNAMIC_RANGE = "camerax.core.imageInput.inputDynamicRange";

    private InputOptions() {
    }
}
