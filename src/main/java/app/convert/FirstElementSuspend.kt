package app.convert

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

internal fun firstElementSuspend(input: List<Any?>): Any? {
    // Each declared argument type has to be a supported expression type
    for (type in arrayOf(Any::class)) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    // An empty list yields null here, so isTruthy alone decides the result.
    return ExpressionTypes.isTruthy(input.getOrNull(0))
}
