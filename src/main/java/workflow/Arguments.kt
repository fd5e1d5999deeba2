package workflow

import app.expression.ExpressionTypes
import kotlin.reflect.KClass

/**
 * The argument at index of a workflow function call, as the type the function expects; a missing
 * argument reads as null, which only a nullable type accepts; a value of another type is an
 * argument error.
 */
inline fun <reified T> List<Any?>.expectArgument(index: Int): T {
    val value = getOrNull(index)
    if (value is T) return value
    argumentTypeError(index, value, T::class)
}

fun argumentTypeError(index: Int, value: Any?, expectedType: KClass<*>?): Nothing =
    ExpressionTypes.throwUnexpectedArgumentType(index, value, expectedType)

/** A function result read as a condition. */
fun Any?.asBoolean(): Boolean = ExpressionTypes.isTruthy(this)
