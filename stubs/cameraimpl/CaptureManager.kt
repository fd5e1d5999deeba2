// Stand-in for CameraX's take-picture manager (a camera device; camera-core is not served): the image capture it serves.
package cameraimpl

class CaptureManager(val imageCapture: Any?)
