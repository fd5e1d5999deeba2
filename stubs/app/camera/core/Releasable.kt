// Stand-in for CameraX's deferrable surface as a capture session closes it (CameraX is not served).
package app.camera.core

interface Releasable {
    fun release()

    /** release under the name the surface closer calls. */
    fun close() = release()
}
