// Stand-in for CameraX's auto-focus state (androidx.camera.core.impl, not served by Maven Central).
package H;

public enum x_2 {
    UNKNOWN
}
