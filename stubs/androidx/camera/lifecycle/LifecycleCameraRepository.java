// Stand-in for CameraX's lifecycle camera repository (CameraX is not served; a device): its lock
// (a_4), the cameras by key (b) and unregistering one camera (k). No camera here, so it stays empty.
package androidx.camera.lifecycle;

import java.util.HashMap;

public final class LifecycleCameraRepository {
    public final Object a_4 = new Object();
    public final HashMap<LifecycleCameraKey, LifecycleCamera> b = new HashMap<>();

    public void k(LifecycleCamera camera) {
        synchronized (a_4) {
            b.values().remove(camera);
        }
    }
}
