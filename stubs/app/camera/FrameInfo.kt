// Stand-in for CameraX's image reader (a camera device; camera-core is not served): the images it holds.
package app.camera

import app.dispatch2.ImageProxy

interface FrameInfo {
    fun acquireLatestImage(): ImageProxy?
    fun acquireNextImage(): ImageProxy?
}
