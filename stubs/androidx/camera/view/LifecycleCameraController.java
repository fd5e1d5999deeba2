// Stand-in for CameraX (androidx.camera, served only outside the registries reached here): a
// device's cameras are not rebuilt; this machine has none.
package androidx.camera.view;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

/** A camera controller bound to a lifecycle owner while it is bound; no camera opens here. */
public final class LifecycleCameraController extends CameraController {
    private LifecycleOwner lifecycleOwner;

    public LifecycleCameraController(Context context) {
        super(context);
    }

    public void bindToLifecycle(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public void unbind() {
        lifecycleOwner = null;
    }
}
