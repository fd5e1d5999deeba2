/*
 * Drains LogMessage values from a channel that buffers up to 100 items and hands each one, in
 * order, to SearchInAppAdapter.process on a coroutine launched in the given scope.
 */
package io.branch.search.internal

import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import io.branch.search.internal.logger.LogMessage

class ChannelCollector(
    private val scope: CoroutineScope
) : Closeable {

    private var channel: Channel<LogMessage> = Channel(100)

    private var job: Job? = null

    fun startCollecting() {
        job = channel.consumeAsFlow().onEach(::collect).launchIn(scope)
    }

    private suspend fun collect(value: LogMessage) {
        SearchInAppAdapter.process(value)
    }

    override fun close() {
        // The job is cancelled before the channel is closed, so messages still buffered at that
        // point are not processed.
        this.job?.cancel()
        channel.close()
    }
}
