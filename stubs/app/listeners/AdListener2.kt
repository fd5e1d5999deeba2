// Stand-in for CameraX's video setup listener (CameraX is not served; a device): told when a
// setup attempt ends.
package app.listeners

fun interface AdListener2 {
    fun onSetupDone(success: Boolean)
}
