// Stand-in for one of CameraX's capture metadata states (camera-core is not served).
package capture;

public enum SampleLevel {
    UNKNOWN
}
