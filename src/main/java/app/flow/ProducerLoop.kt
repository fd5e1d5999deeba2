/*
 * Copies items from a receive channel to a send channel when a function value accepts them, then
 * closes the target.
 */
package app.flow

import app.expression.FunctionValue
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

class ProducerLoop(private val channel: SendChannel<Any?>,
                   private val source: ReceiveChannel<Any?>,
                   private val predicate: FunctionValue) {

    // Forwards each item of source for which the predicate returns true
    suspend fun run() {
        try {
            for (item in source) {
                val e = listOf(item)
                // A result that is not a Boolean, null included, counts as a rejection and drops
                // the item.
                val accepted = predicate.function(e) as? Boolean ?: false
                if (accepted)
                    channel.send(item)
            }
            channel.close()
        } catch (ex: Throwable) {
            // A failure in receiving, the predicate or sending closes the channel with that cause.
            channel.close(ex)
        }
    }
}
