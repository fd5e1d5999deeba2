/*
 * Closes the send channel given as the first argument and returns Unit, after checking that send
 * channels are a supported type.
 */
package app.flow

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException
import kotlinx.coroutines.channels.SendChannel

class ChannelCloser {

    fun collect(items: List<Any?>): Any? {
        if (!ExpressionTypes.supportedTypes.contains(SendChannel::class))
            throw UnsupportedArgumentTypeException(SendChannel::class)
        val channel = items.getOrNull(0)
        if (channel !is SendChannel<*>)
            // argumentTypeMismatch cannot return here, or the smart cast used by close() below
            // would not compile.
            ExpressionTypes.argumentTypeMismatch(0, channel, SendChannel::class)
        channel.close()
        return Unit
    }
}
