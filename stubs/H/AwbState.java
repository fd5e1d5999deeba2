// Stand-in for CameraX's white-balance state (androidx.camera.core.impl, not served by Maven Central).
package H;

public enum AwbState {
    UNKNOWN
}
