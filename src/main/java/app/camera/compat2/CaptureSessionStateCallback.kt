/*
 * Supplies a camera capture session state callback that does nothing on configuration success or
 * failure.
 */
package app.camera.compat2

import android.hardware.camera2.CameraCaptureSession

class CaptureSessionStateCallback : CameraCaptureSession.StateCallback() {
    override fun onConfigured(session: CameraCaptureSession) {}

    override fun onConfigureFailed(session: CameraCaptureSession) {}
}
