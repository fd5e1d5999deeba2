/*
 * Folds source into one value with transform, sends that value, then closes channel. Any error
 * closes the channel with that cause.
 */
package app.flow

import app.expression.FunctionValue
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

// 将所有的数据源一个一个规约一个结果
internal suspend fun ZipCollector(
    channel: Channel<Any?>,
    source: ReceiveChannel<Any?>,
    transform: FunctionValue
) {
    try {
        // The first call gets null as its accumulator, and an empty source sends null.
        var result: Any? = null
        for (data in source) {
            result = transform.function(listOf(result, data))
        }
        channel.send(result)
        channel.close()
    } catch (t: Throwable) {
        channel.close(t)
    }
}
