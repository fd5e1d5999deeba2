/*
 * Makes an unbounded channel, gives it and the items to a SourceCollector, and returns it after
 * that scope finishes.
 */
package app.flow

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope

class ChannelBuilder {

    suspend fun build(items: List<Any?>): Any? {
        val channel = Channel<Any?>(Channel.UNLIMITED)
        coroutineScope {
            SourceCollector(this, channel, items)
        }
        return channel
    }
}
