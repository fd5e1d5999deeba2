// Stand-in for CameraX's capture config (a camera device; camera-core is not served): the capture's id.
package app.camera.capture

class CaptureConfig(val id: Int)
