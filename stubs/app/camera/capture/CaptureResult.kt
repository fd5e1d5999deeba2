// Stand-in for CameraX's processing result (a camera device; camera-core is not served): a capture id and its error.
package app.camera.capture

class CaptureResult(val id: Int, val error: Exception?)
