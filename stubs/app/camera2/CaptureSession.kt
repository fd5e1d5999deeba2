// Stand-in for CameraX's camera2 capture session (CameraX is not served; a device): the preview it
// feeds, if any.
package app.camera2

class CaptureSession(@JvmField var preview: Any? = null)
