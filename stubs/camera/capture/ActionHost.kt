// Stand-in for CameraX's take-picture manager (a camera device; camera-core is not served): its requests in flight.
package camera.capture

class ActionHost {
    val tasks: MutableList<CaptureTask> = ArrayList()
}
