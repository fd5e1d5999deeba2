package app.convert

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

internal fun firstElementHashCode(input: List<Any?>): Int {
    // Each declared argument type has to be a supported expression type
    for (type in arrayOf(Any::class)) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }

    // A missing or null first element hashes to 0, same as any element whose hashCode is 0.
    return input.getOrNull(0)?.hashCode() ?: 0
}
