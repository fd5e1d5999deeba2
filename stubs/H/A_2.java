// Stand-in for CameraX's capture result (androidx.camera.core.impl, not served by Maven Central): the members its callers use.
package H;

public interface A_2 {
    /** The tags the capture request carried. */
    h1_2 a();

    /** The flash state. */
    int b();

    /** The capture's timestamp. */
    long d();

    /** The white-balance state. */
    z_2 i();

    /** The auto-focus state. */
    x_2 q();

    /** The auto-exposure state. */
    y_2 t();
}
