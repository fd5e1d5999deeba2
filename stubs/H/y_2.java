// Stand-in for CameraX's auto-exposure state (androidx.camera.core.impl, not served by Maven Central).
package H;

public enum y_2 {
    UNKNOWN
}
