/*
 * Builds output channels from a source channel. Each produce function creates a fresh channel,
 * runs a send job into it inside coroutineScope, and returns the channel once that scope finishes.
 * The two block values wrap produceWith and produceMapped in the shape the invoker helpers accept
 * as their block parameter.
 */
package app.flow

import app.expression.FunctionValue
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope

val produceWithBlock: suspend (ReceiveChannel<Any?>, FunctionValue) -> Any? =
    { source, transform -> produceWith(source, transform) }

val produceMappedBlock: suspend (ReceiveChannel<Any?>, FunctionValue) -> Any? =
    { source, transform -> produceMapped(source, transform) }

suspend fun produceIn(
   source: ReceiveChannel<Any?>
): SendChannel<Any?> {
    // Unlimited capacity: the channel is only read after the job has sent everything.
    val channel = Channel<Any?>(Channel.UNLIMITED)
    // coroutineScope returns only after its block and any children it starts have completed.
    // Callers therefore get the channel after the sending is over.
    coroutineScope { sendJob(channel, source) }
    return channel
}

suspend fun produceConflated(
    source: ReceiveChannel<Any?>
): SendChannel<Any?> {
    val channel = Channel<Any?>(Channel.BUFFERED)
    coroutineScope { conflatedSendJob(channel, source) }
    return channel
}

suspend fun produceWith(
    source: ReceiveChannel<Any?>,
    transform: FunctionValue,
): SendChannel<Any?> {
   val channel = Channel<Any?>(Channel.UNLIMITED)
   coroutineScope { sendJob(channel, source, transform) }
   return channel
}

suspend fun produceMapped(
    source: ReceiveChannel<Any?>,
    transform: FunctionValue,
): SendChannel<Any?> {
    val channel = Channel<Any?>(Channel.UNLIMITED)
    coroutineScope { mappedSendJob(channel, source, transform) }
    return channel
}
