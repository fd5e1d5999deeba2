// Stand-in for CameraX (androidx.camera, served only outside the registries reached here): the
// process camera provider under its short name; b is the process's one provider.
package androidx.camera.lifecycle;

public final class d_2 extends ProcessCameraProvider {
    public static final d_2 b = new d_2();

    private d_2() {
    }
}
