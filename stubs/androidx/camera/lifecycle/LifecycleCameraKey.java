// Stand-in for CameraX's lifecycle camera key (CameraX is not served; a device): a lifecycle owner
// with a camera id.
package androidx.camera.lifecycle;

public final class LifecycleCameraKey {
    public final Object owner;
    public final String cameraId;

    public LifecycleCameraKey(Object owner, String cameraId) {
        this.owner = owner;
        this.cameraId = cameraId;
    }
}
