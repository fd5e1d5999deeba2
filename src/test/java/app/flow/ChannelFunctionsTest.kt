/*
 * Feeds closed in-memory channels and FunctionValue lambdas to three channel functions, then
 * drains each result with toList to check mapping, filtering, and forwarding from a producer on
 * another thread.
 */
package app.flow

import app.expression.FunctionValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelFunctionsTest {
    /**
     * The unlimited buffer lets trySend accept every value with no receiver present, and closing
     * the channel lets consumers finish.
     */
    private fun source(vararg values: Any?): Channel<Any?> =
        Channel<Any?>(Channel.UNLIMITED).apply { values.forEach { trySend(it) }; close() }

    @Test
    fun channelsAreMappedFilteredAndMergedAcrossThreads() = runBlocking {
        val times10 = FunctionValue { args -> (args[0] as Long) * 10 }
        // Each Long is passed as args[0], so 1, 2 and 3 become 10, 20 and 30, in order.
        val mapped = PairedCollector().collect(listOf(source(1L, 2L, 3L), times10)) as ReceiveChannel<*>
        assertEquals(listOf(10L, 20L, 30L), mapped.toList())

        val even = FunctionValue { args -> (args[0] as Long) % 2 == 0L }
        // Only the values for which the function returns true, 2 and 4 out of 1 to 4, pass
        // through.
        val filtered = MappedInvoker(listOf(source(1L, 2L, 3L, 4L), even)) as ReceiveChannel<*>
        assertEquals(listOf(2L, 4L), filtered.toList())

        // A source filled from another thread is drained into the channel, then closed.
        val remote = Channel<Any?>()
        // The channel has no buffer, so each send waits until the receiver takes the value, and
        // values flow only while the result is being drained.
        launch(Dispatchers.IO) { remote.send("a"); remote.send("b"); remote.close() }
        assertEquals(listOf("a", "b"), (ProduceInInvoker(listOf(remote)) as ReceiveChannel<*>).toList())
    }
}
