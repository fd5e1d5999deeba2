// Stand-in for CameraX's in-flight capture request (CameraX is not served; a device): whether its
// result is in.
package app.recording

interface ResultHandler {
    val isDone: Boolean
}
