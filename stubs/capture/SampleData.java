// Stand-in for CameraX's capture tag bundle (camera-core is not served).
package capture;

public enum SampleData {
    EMPTY
}
