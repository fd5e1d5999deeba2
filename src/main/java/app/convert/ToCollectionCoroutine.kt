/*
 * Checks that Collection is a supported argument type, then returns the first argument copied into
 * a List.
 */
package app.convert

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

@Throws(UnsupportedArgumentTypeException::class)
fun convertToCollection(
    arguments: List<Any?>,
 ): List<Any> {
    val argumentTypes = arrayOf(Collection::class)
    for (type in argumentTypes) {
        // A declared type missing from the supported set aborts before any argument is read.
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    // An empty arguments list yields null here, which fails the Collection check.
    val value = arguments.getOrNull(0)
    if (value !is Collection<*>) {
        ExpressionTypes.throwUnexpectedArgumentType(0, value, Collection::class)
    }
    return (value as Collection<Any>).toList()
}
