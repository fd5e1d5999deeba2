package app.flow

import K.ActivityStarter
import app.expression.FunctionValue
import kotlinx.coroutines.channels.Channel

class ProducerLoop(private val channel: Channel<Any?>,
                   private val source: Channel<Any?>,
                   private val predicate: FunctionValue) {

    // Forwards each item of source for which the predicate returns true
    suspend fun run() {
        try {
            for (item in source) {
                val e = ActivityStarter.wrapInList(item)
                // A null or non-Boolean result counts as false, so the item is dropped.
                val accepted = predicate.function(e) as? Boolean ?: false
                if (accepted)
                    channel.send(item)
            }
            channel.close()
        } catch (ex: Throwable) {
            // Any failure, including one from the predicate, closes the channel with that cause.
            channel.close(ex)
        }
    }
}
