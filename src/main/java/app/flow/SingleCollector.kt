/*
 * Checks that the first argument is a channel of a supported type, then returns the result of
 * d_2.s for it.
 */
package app.flow

import android.support.v4.media.session.d_2
import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException
import kotlinx.coroutines.channels.Channel

class SingleCollector {

    suspend fun collect(items: List<Any?>): Any? {
        if (!ExpressionTypes.supportedTypes.contains(Channel::class))
            throw UnsupportedArgumentTypeException(Channel::class)
        // A missing first item gives null here, and the type check below rejects it.
        val channel = items.getOrNull(0)
        if (channel !is Channel<*>)
            ExpressionTypes.argumentTypeMismatch(0, channel, Channel::class)
        return d_2.s(channel)
    }
}
