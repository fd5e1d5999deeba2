// Stand-in for CameraX's capture result (androidx.camera.core.impl, not served by Maven Central): the members its callers use.
package H;

public interface CameraCaptureResult {
    /** The tags the capture request carried. */
    TagBundle a();

    /** The flash state. */
    int b();

    /** The capture's timestamp. */
    long d();

    /** The white-balance state. */
    AwbState i();

    /** The auto-focus state. */
    x_2 q();

    /** The auto-exposure state. */
    y_2 t();
}
