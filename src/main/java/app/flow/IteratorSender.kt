package app.flow

import kotlinx.coroutines.channels.Channel

class IteratorSender(private val channel: Channel<Any?>,
                     private val source: Channel<Any?>) {

    // Sends only the first item of source, if any, then closes the channel
    suspend fun run() {
        try {
            val iterator = source.iterator()
            if (iterator.hasNext())
                channel.send(iterator.next())
            // Closing right after one send means at most one value is ever delivered.
            channel.close()
        } catch (ex: Throwable) {
            channel.close(ex)
        }
    }
}
