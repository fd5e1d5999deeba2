// Stand-in for CameraX's ExcludedSupportedSizesQuirk (CameraX is not served): a device quirk type whose
// device checks name models this machine is not (it has no camera), so both checks are false.
package androidx.camera.camera2.internal.compat.quirk;

public final class ExcludedSupportedSizesQuirk {
    /** Whether this device is one of the first group of models with broken output sizes. */
    public static boolean f() {
        return false;
    }

    /** Whether this device is one of the second group of models with broken output sizes. */
    public static boolean e() {
        return false;
    }
}
