// Stand-in for CameraX's camera2 device state callback (CameraX is not served; a device): the
// controller whose camera it watches.
package app.camera2

class CameraStateCallback(@JvmField val controller: CameraDeviceController)
