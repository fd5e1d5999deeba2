package app.camera

/** A camera step posted to run later. */
fun interface CameraOperation {
    fun perform()
}
