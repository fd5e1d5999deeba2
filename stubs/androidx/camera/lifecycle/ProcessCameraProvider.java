// Stand-in for CameraX (androidx.camera, served only outside the registries reached here): a
// device's cameras are not rebuilt; this machine has none.
package androidx.camera.lifecycle;

import android.content.Context;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * The process's camera provider; it is ready at once and finds no camera here. Its one instance is
 * AppCameraProvider.instance (the provider under the name that the app's callers use).
 */
public class ProcessCameraProvider {
    /** The provider's CameraX state under its short name (the provider itself here) and its camera repository. */
    public final ProcessCameraProvider a = this;
    public final app.camera.CameraRepository cameraRegistry = new app.camera.CameraRepository();

    ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(AppCameraProvider.instance);
    }

    /** Releases every bound use case; nothing is bound without a camera. */
    public void unbindAll() {
    }
}
