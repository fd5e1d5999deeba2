/*
 * Pairs an output configuration with an optional backing image reader, and closing releases that
 * reader.
 */
package app.camera.compat2

import android.hardware.camera2.params.OutputConfiguration
import android.media.ImageReader

data class CloseableOutputConfiguration(
    val value: OutputConfiguration,
    val backingImageReader: ImageReader?
) : AutoCloseable {
    override fun close() {
        backingImageReader?.close()
    }
}
