// Stand-in for CameraX's take-picture callback (a camera device; camera-core is not served): the request it serves.
package camera.capture

class CaptureHost(val task: CaptureTask)
