// Stand-in for CameraX's CaptureIntentPreviewQuirk (CameraX is not served): a device quirk type;
// b() tells whether the capture intent preview works around it. No device here has it.
package androidx.camera.camera2.internal.compat.quirk;

public interface CaptureIntentPreviewQuirk {
    boolean b();
}
