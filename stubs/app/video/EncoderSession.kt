// Stand-in for CameraX's video encoder session (CameraX is not served; a device, no camera or video
// encoder here): its state (0 not configured, 2 configuring), the surface request it serves and its
// ready/released futures; SessionCompleter hands it those futures' completers.
package app.video

import com.google.common.util.concurrent.ListenableFuture
import concurrent.callbacks.Completer
import concurrent.callbacks.CompleterHandler
import java.util.concurrent.Executor

class EncoderSession(
    @JvmField val encoderFactory: Any?,
    @JvmField val sequentialExecutor: Executor,
    @JvmField val executor: Executor,
) {
    @JvmField
    var state = 0
    @JvmField
    var surfaceRequest: Any? = null
    @JvmField
    var readyFuture: ListenableFuture<Any?>? = null
    @JvmField
    var releasedFuture: ListenableFuture<Any?>? = null
    @JvmField
    var readyCompleter: Completer<*>? = null
    @JvmField
    var releasedCompleter: Completer<*>? = null
}

/** Keeps the completer of the session's ready (kind 0) or released (kind 1) future. */
class SessionCompleter(private val session: EncoderSession, private val kind: Int) : CompleterHandler {
    override fun attachCompleter(completer: Completer<*>): Any {
        if (kind == 0) session.readyCompleter = completer else session.releasedCompleter = completer
        return if (kind == 0) "ReadyFuture $session" else "ReleasedFuture $session"
    }
}

/** The recording's media spec: its video part. */
class RecordingSpec(@JvmField val videoSpec: Any?)
