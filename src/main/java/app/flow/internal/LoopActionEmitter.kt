package app.flow.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Starts the loop workflow for each collected item in [scope] and passes the pending
 * result on to [upstream]; every finished result is also sent to [channel].
 */
class LoopActionEmitter : FlowCollector<Any?> {
    lateinit var upstream: FlowCollector<Deferred<Any?>>
    lateinit var scope: CoroutineScope
    lateinit var channel: Channel<Any?>
    lateinit var handler: LoopActionHandler
    lateinit var context: LoopActionContext
    /**
     * Starts the workflow for this item without waiting and hands the pending result upstream, so
     * every collected item runs concurrently in scope.
     */
    override suspend fun emit(value: Any?) {
        val real = scope.async {
            with(handler) { context.runWithContext(value) }.also { channel.send(it) }
        }
        // The channel receives each result as soon as it finishes, so its order is completion
        // order.
        upstream.emit(real)
    }
}
