// Stand-in for CameraX's stream update capture callback (a camera device; camera-video is not served):
// completes the stream update once, on the first capture, and detaches itself.
package video

import cameraimpl.SessionBuilder
import concurrent.callbacks.Completer
import java.util.concurrent.atomic.AtomicBoolean

class StreamUpdateCallback(val attached: AtomicBoolean, val completer: Completer<*>, val session: SessionBuilder) {
    fun onCaptureCompleted() {
        if (attached.compareAndSet(false, true)) {
            completer.set(null)
            session.captureConfigBuilder.removeCaptureCallback(this)
        }
    }
}
