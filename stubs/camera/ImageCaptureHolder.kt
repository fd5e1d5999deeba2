// Stand-in for CameraX's image capture use case (a camera device; camera-core is not served): holds its capture core.
package camera

class ImageCaptureHolder(val core: Any?)
