/*
 * Passes the source at argument zero and the function at argument one to block and returns the
 * block's result.
 */
package app.flow

import app.expression.FunctionValue
import kotlinx.coroutines.channels.ReceiveChannel

internal suspend fun SingleSourceInvoker(arguments: List<Any?>,  block: suspend (source: ReceiveChannel<Any?>, transform: FunctionValue) -> Any?): Any? {
    val source = arguments.getTyped<ReceiveChannel<Any?>>(0)
    val transform = arguments.getTyped<FunctionValue>(1)
    return block(source, transform)
}
