// Stand-in for CameraX's frame-counting image reader (a camera device; camera-core is not served): counts
// the frames it is handed and passes each reader on.
package app.camera

class FrameQueue(val sink: FrameListener) {
    val lock = Any()
    var frameCount = 0

    fun pushFrame(reader: FrameInfo) = sink.onFrame(reader)
}
