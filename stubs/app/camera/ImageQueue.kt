// Stand-in for CameraX's image queue feeding an encoder (a camera device; camera-core is not served).
package app.camera

import android.media.Image

class ImageQueue(val encoder: Encoder) {
    val lock = Any()
    var closed = false
    var hasTimestamp = false
    var timestamp = -1L

    /** Takes the queued images. */
    fun interface Encoder {
        fun queueInputImage(image: Image)
    }
}
