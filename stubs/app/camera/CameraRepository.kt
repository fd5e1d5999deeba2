// Stand-in for CameraX's camera repository (a camera device; camera-core is not served): the cameras it
// holds, the ones still closing, the deinit future and its completer, the camera state registry and coordinator.
package app.camera

import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import concurrent.callbacks.Completer
import futureutils.ImmediateFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraRepository {
    val lock = Any()
    val cameras = LinkedHashMap<String, Camera>()
    val closing = HashSet<Camera>()
    var deinitFuture: ListenableFuture<*>? = null
    var completer: Completer<*>? = null
    val stateRegistry = StateRegistry()
    val coordinator: ExecutorService = Executors.newSingleThreadExecutor()

    /** The cameras still closing, the deinit completer and future under the names the release step uses. */
    val members get() = closing
    var releaseCompleter: Completer<*>?
        get() = completer
        set(value) { completer = value }
    var releaseFuture: ListenableFuture<*>?
        get() = deinitFuture
        set(value) { deinitFuture = value }

    /** The repository under the name the camera start reads its cameras by, and those cameras. */
    val cameraStore get() = this
    fun getAll(): LinkedHashSet<Camera> = synchronized(lock) { LinkedHashSet(cameras.values) }

    /** One camera: its info (whose state can be observed) and its release. */
    class Camera {
        val owner = Info()

        fun release(): ListenableFuture<*> = ImmediateFuture(null)

        class Info {
            val state = MutableLiveData<Any?>()
        }
    }

    /** Which cameras are registered, opened, released or waiting, and how many are open. */
    class StateRegistry {
        val lock = Any()
        val registered = HashSet<Any>()
        val opened = HashSet<Any>()
        val released = HashSet<Any>()
        val waiting = HashSet<Any>()
        var openCount = 0
    }
}
