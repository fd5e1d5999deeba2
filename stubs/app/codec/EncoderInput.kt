// Stand-in for CameraX's video encoder input (CameraX is not served; no camera here): a frame slot
// that DeferredTask kind 8 queues on the encoder unless the codec was reset.
package app.codec

import java.util.ArrayDeque

class EncoderInput(@JvmField val encoder: Encoder) {
    @JvmField
    var codecReset = false

    class Encoder(@JvmField val tag: String) {
        /** The encoder's state: an enum constant, see app.state.StateOrdinals. */
        @JvmField
        var state: Any? = null
        @JvmField
        val inputQueue = ArrayDeque<Int>()

        /** Feeds queued input to the codec; there is no codec here, so the queue is only drained. */
        fun processInput() {
            inputQueue.clear()
        }
    }
}
