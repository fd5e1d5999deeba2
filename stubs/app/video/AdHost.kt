// Stand-in for CameraX's video Recorder (CameraX is not served; no camera here): the source state
// and the pieces that DeferredTask kind 3 updates when the video source changes state.
package app.video

import java.util.concurrent.Future

class AdHost {
    @JvmField
    var videoSourceState = 0
    @JvmField
    var activeRecording: Any? = null
    @JvmField
    var retryHandle: RetryHandle? = null
    @JvmField
    var pendingFuture: Future<*>? = null
    @JvmField
    var videoEncoder: Any? = null

    /** The encoder session, its factory, the two executors, the media spec and the encoder profiles. */
    @JvmField
    val sequentialExecutor: java.util.concurrent.Executor = app.executors.SerialExecutor(java.util.concurrent.Executors.newSingleThreadExecutor())
    @JvmField
    val executor: java.util.concurrent.Executor = java.util.concurrent.Executors.newCachedThreadPool()
    @JvmField
    val encoderFactory: Any? = null
    @JvmField
    var encoderSession = EncoderSession(encoderFactory, sequentialExecutor, executor)
    @JvmField
    val mediaSpec = androidx.lifecycle.MutableLiveData<Any?>(RecordingSpec(null))
    @JvmField
    val profilesProvider: Any? = null
    @JvmField
    val defaultDataSpaceQuirkEnabled = true

    /** Starts the pending recording once the source is active; with no camera there is none. */
    fun handleSourceActive() {}

    /** A scheduled retry of starting the source, cancelled once. */
    class RetryHandle {
        @JvmField
        var cancelled = false
        @JvmField
        var scheduledFuture: Any? = null
    }

    companion object {
        /** The current value of an observable of the recorder. */
        @JvmStatic
        fun observedValue(observable: Any?): Any? = (observable as androidx.lifecycle.LiveData<*>).value

        /** Releases a video encoder; no encoder exists without a camera. */
        @JvmStatic
        fun release(encoder: Any) {}
    }
}
