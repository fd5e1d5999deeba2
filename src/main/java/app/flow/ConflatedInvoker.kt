/*
 * Runs produceConflated on the first argument and returns its channel.
 */
package app.flow

internal suspend fun ConflatedInvoker(arguments: List<Any?>): Any? {
    return produceConflated(
        source = arguments.getTyped(0)
    )
}
