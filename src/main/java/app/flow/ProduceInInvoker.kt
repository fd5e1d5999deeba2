/*
 * Runs produceIn on argument zero and returns the filled channel.
 */
package app.flow

internal suspend fun ProduceInInvoker(arguments: List<Any?>): Any? {
    return produceIn(
        source = arguments.getTyped(0)
    )
}
