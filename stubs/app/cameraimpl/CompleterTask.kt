// Stand-in for CameraX's encoder configure step (CameraX is not served; a device): this machine has
// no video encoder, so configuring the session fails its future.
package app.cameraimpl

import concurrent.callbacks.Completer
import concurrent.callbacks.CompleterHandler

class CompleterTask(
    private val session: Any?,
    private val request: Any?,
    private val config: Any?,
    private val kind: Int,
) : CompleterHandler {
    override fun attachCompleter(completer: Completer<*>): Any {
        completer.setException(IllegalStateException("No video encoder for $config"))
        return "ConfigureVideoEncoderFuture $session"
    }
}
