package app.flow.internal

import app.expression.FlowRunner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel

/**
 * Runs [transform] on [value] and sends the awaited result to [channel].
 */
internal fun relayResult(
    channel: SendChannel<Any?>,
    transform: RemoteServerConfigFetcher,
    value: Any?,
): suspend CoroutineScope.() -> Unit = {
    val mark = CoroutineLauncher.runWithContext(transform, value) as FlowRunner
    channel.send(mark.sink.await())
}
