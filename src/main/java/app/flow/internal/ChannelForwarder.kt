package app.flow.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow

/**
 * Sends every value of [source] to [channel], if there is a source, then closes the channel.
 */
internal fun forwardAndClose(
    source: Flow<Any?>?,
    channel: SendChannel<Any?>,
): suspend CoroutineScope.() -> Unit = {
    source?.collect { channel.send(it) }
    channel.close(null)
}
