// Stand-in for CameraX's unbind step (CameraX is not served; a device): the camera repository and
// the keys of the cameras to unregister (null for all); prepare() runs first.
package app.camera

abstract class CameraUnbindTask(@JvmField val repository: Any?, @JvmField val cameraKeys: Set<*>?) {
    abstract fun prepare()
}
