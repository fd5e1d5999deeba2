// Stand-in for CameraX's observable listener (camera-core is not served).
package cameraimpl

fun interface UpdateListener {
    fun onUpdate(t: UpdateEvent)
}
