package app.flow

import app.expression.FunctionValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import workflow.expectArgument

/** The argument at index of a channel function's call, as the type it expects. */
internal inline fun <reified T> List<Any?>.getTyped(index: Int): T = expectArgument(index)

// Each job below fills channel from its source and closes it when done, or with the failure.
private fun CoroutineScope.fill(channel: SendChannel<Any?>, block: suspend () -> Unit): Job = launch {
    try {
        block()
        channel.close()
    } catch (t: Throwable) {
        channel.close(t)
    }
}

/** Every value of source, in order. */
internal fun CoroutineScope.sendJob(channel: SendChannel<Any?>, source: ReceiveChannel<Any?>): Job =
    fill(channel) { for (value in source) channel.send(value) }

/** The values of source that predicate accepts. */
internal fun CoroutineScope.sendJob(channel: SendChannel<Any?>, source: ReceiveChannel<Any?>, predicate: FunctionValue): Job =
    launch { ProducerLoop(channel, source, predicate).run() }

/** Only the latest value of source, as a conflated channel keeps it. */
internal fun CoroutineScope.conflatedSendJob(channel: SendChannel<Any?>, source: ReceiveChannel<Any?>): Job =
    fill(channel) {
        var received = false
        var latest: Any? = null
        for (value in source) {
            received = true
            latest = value
        }
        if (received) channel.send(latest)
    }

/** Each value of source through transform. */
internal fun CoroutineScope.mappedSendJob(channel: SendChannel<Any?>, source: ReceiveChannel<Any?>, transform: FunctionValue): Job =
    fill(channel) { for (value in source) channel.send(transform.function(listOf(value))) }

internal fun CoroutineScope.mappingCollectorJob(channel: SendChannel<Any?>, source: ReceiveChannel<Any?>, transform: FunctionValue): Job =
    mappedSendJob(channel, source, transform)

/** The values of every source channel, one source after the other. */
internal fun CoroutineScope.collectSourcesJob(channel: SendChannel<Any?>, sources: List<Any?>): Job =
    fill(channel) {
        for (source in sources) {
            for (value in source as ReceiveChannel<*>) channel.send(value)
        }
    }
