// Stand-in for CameraX's use case option keys (a camera device; camera-core is not served).
package cameracore;

public final class UseCaseOptions {
    public static final String SURFACE_OCCUPANCY_PRIORITY = "camerax.core.useCase.surfaceOccupancyPriority";
    public static final String CAPTURE_TYPE = "camerax.core.useCase.captureType";

    private UseCaseOptions() {
    }
}
