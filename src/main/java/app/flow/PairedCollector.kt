/*
 * Checks that the arguments are a channel followed by a function value, then returns what
 * produceMapped gives for that pair.
 */
package app.flow

import app.expression.ExpressionTypes
import app.expression.FunctionValue
import app.expression.UnsupportedArgumentTypeException
import kotlinx.coroutines.channels.Channel

class PairedCollector {

    suspend fun collect(items: List<Any?>): Any? {
        // Checks run in order and the first failure throws, so a bad channel is reported before
        // the handler is looked at.
        if (!ExpressionTypes.supportedTypes.contains(Channel::class))
            throw UnsupportedArgumentTypeException(Channel::class)
        val channel = items.getOrNull(0)
        if (channel !is Channel<*>)
            ExpressionTypes.argumentTypeMismatch(0, channel, Channel::class)
        if (!ExpressionTypes.supportedTypes.contains(FunctionValue::class))
            throw UnsupportedArgumentTypeException(FunctionValue::class)
        // For a one-element list getOrNull gives null, so a missing handler is reported as a type
        // mismatch at index 1, not an index error.
        val handler = items.getOrNull(1)
        if (handler !is FunctionValue)
            ExpressionTypes.argumentTypeMismatch(1, handler, FunctionValue::class)
        return produceMapped(channel, handler)
    }
}
