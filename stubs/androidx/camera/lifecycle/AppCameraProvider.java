// Stand-in for CameraX (androidx.camera, served only outside the registries reached here): the
// process camera provider that the app's callers name; instance is the process's one provider.
package androidx.camera.lifecycle;

public final class AppCameraProvider extends ProcessCameraProvider {
    public static final AppCameraProvider instance = new AppCameraProvider();

    private AppCameraProvider() {
    }
}
