// Stand-in for CameraX's image-available listener (a camera device; camera-core is not served).
package app.camera

fun interface FrameListener {
    fun onFrame(reader: FrameInfo)
}
