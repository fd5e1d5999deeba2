package app.flow.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toCollection

/**
 * Starts one concurrent job per value of [source], each sending its transformed result
 * to [channel]; waits for all of them and then closes the channel.
 */
internal fun collectConcurrently(
    source: Flow<Any?>,
    channel: SendChannel<Any?>,
    transform: RemoteServerConfigFetcher,
): suspend CoroutineScope.() -> Unit = {
    val results = source.map { value ->
        async(block = relayResult(channel, transform, value))
    }.toCollection(ArrayList())

    results.awaitAll()
    channel.close(null)
}
