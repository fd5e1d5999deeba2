// Stand-in for CameraX's listener of a numbered camera result (CameraX is not served).
package app.camera.core

interface ResultListener {
    fun onResult(result: Int)
}
