// Stand-in for CameraX's AutoFlashUnderExposedQuirk (CameraX is not served): a device quirk type; no device here has it.
package androidx.camera.camera2.internal.compat.quirk;

public interface AutoFlashUnderExposedQuirk {
}
