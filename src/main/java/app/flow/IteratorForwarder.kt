/*
 * Copies each item from source into channel in receive order until source closes, without closing
 * channel itself.
 */
package app.flow

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

class IteratorForwarder(private val source: ReceiveChannel<Any?>,
                        private val channel: Channel<Any?>) {

    suspend fun run() {
        val iterator = source.iterator()
        while (iterator.hasNext()) {
            channel.send(iterator.next())
        }
    }
}
