// Stand-in for CameraX's camera2 device controller (CameraX is not served; a device): its state
// code, closing and reopening the camera.
package app.camera2

abstract class CameraDeviceController {
    @JvmField
    var state = 0

    abstract fun closeCamera(abortInFlight: Boolean)

    abstract fun reopen()
}
