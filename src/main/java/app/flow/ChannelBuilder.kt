package app.flow

import androidx.activity.x_2
import kotlinx.coroutines.coroutineScope

class ChannelBuilder {

    suspend fun build(items: List<Any?>): Any? {
        val channel = x_2.a(-2, 6, null)
        // This waits for SourceCollector to finish before returning the channel.
        coroutineScope {
            SourceCollector(channel, items).run()
        }
        return channel
    }
}
