/*
 * Derives new channels from a source channel. One keeps only the items a predicate accepts, using
 * ProducerLoop. The other hands the items and a mapper to MappingCollector.
 */
package app.flow

import app.expression.FunctionValue
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.withContext

class ChannelProducer {

    suspend fun produceWith(source: Channel<Any?>,
                            predicate: FunctionValue): Channel<Any?> {
        // Unlimited capacity matters: the loop runs to the end before this channel is returned, so
        // a bounded buffer would leave send suspended with no reader.
        val channel = Channel<Any?>(Channel.UNLIMITED)
        coroutineScope {
            withContext(newCoroutineContext(coroutineContext)) {
                ProducerLoop(channel, source, predicate).run()
            }
        }
        return channel
    }

    suspend fun produceTransformed(source: Channel<Any?>,
                                   mapper: FunctionValue): Channel<Any?> {
        val channel = Channel<Any?>(Channel.UNLIMITED)
        coroutineScope {
            MappingCollector(this, channel, source, mapper)
        }
        return channel
    }
}
