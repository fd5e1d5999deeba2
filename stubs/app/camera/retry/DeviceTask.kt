// Stand-in for CameraX's camera reopen task (CameraX is not served; a device): the controller it
// reopens.
package app.camera.retry

class DeviceTask(@JvmField val target: Any?)
