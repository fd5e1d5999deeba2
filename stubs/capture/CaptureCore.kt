// Stand-in for CameraX's image capture core (a camera device; camera-core is not served): its pipeline,
// none until a camera is bound.
package capture

class CaptureCore {
    var pipeline: Pipeline? = null

    class Pipeline(val processingNode: Any?)
}
