// Stand-in for CameraX's lifecycle-bound camera (CameraX is not served; a device; none here).
package androidx.camera.lifecycle;

public final class LifecycleCamera {
}
