// Stand-in for a CameraX request (CameraX is not served; a device): its key and the live state its
// observers watch.
package app.cameraimpl

import androidx.lifecycle.LiveData

class ImageRequest(private val key: String, private val state: LiveData<Any?>?) {
    fun key(): String = key

    fun listenerBox(): LiveData<Any?>? = state
}
