// Stand-in for CameraX's lifecycle camera repository (CameraX is not served; a device): its lock,
// the cameras by key and unregistering one camera. No camera here, so it stays empty.
package androidx.camera.lifecycle;

import java.util.HashMap;

public final class LifecycleCameraRepository {
    public final Object lock = new Object();
    public final HashMap<LifecycleCameraKey, LifecycleCamera> cameraMap = new HashMap<>();

    public void unregisterCamera(LifecycleCamera camera) {
        synchronized (lock) {
            cameraMap.values().remove(camera);
        }
    }
}
