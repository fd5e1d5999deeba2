/*
 * Runs produceWith with the source at argument zero and the transform at argument one.
 */
package app.flow

internal suspend fun MappedInvoker(arguments: List<Any?>): Any? {
    return produceWith(
        source = arguments.getTyped(0),
        transform = arguments.getTyped(1)
    )
}
