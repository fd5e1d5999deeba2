// Stand-in for CameraX's surface request (a camera device; camera-core is not served): the camera it is for.
package camera

class SurfaceRequest(val camera: Camera) {
    /** The requesting camera; this stand-in has no YUV output. */
    class Camera {
        fun supportsYuv(): Boolean = false
    }
}
