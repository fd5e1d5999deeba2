// Stand-in for CameraX's still capture request (a camera device; camera-core is not served).
package processing

class StillCaptureRequest(val jpegQuality: Int, val rotation: Int, val node: ProcessingNode)
