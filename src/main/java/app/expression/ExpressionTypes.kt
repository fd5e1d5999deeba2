/*
 * Provides the argument type checks, error messages and truthiness rules used by expression
 * evaluation. The top-level functions at the end forward to the object, so callers can use either
 * form.
 */
package app.expression

import app.error.EvaluationException
import kotlinx.coroutines.channels.Channel
import kotlin.reflect.KClass

object ExpressionTypes {

    /**
     * checkArgumentType accepts only these classes as the expected type; any other class throws
     * UnsupportedArgumentTypeException before the value is looked at.
     */
    val supportedTypes = setOf(
        Double::class,
        Long::class,
        Number::class,
        String::class,
        List::class,
        Map::class,
        Set::class,
        Channel::class,
        FunctionValue::class,
        Any::class,
        Collection::class
    )

    fun throwUnexpectedArgumentType(
        index: Int,
        value: Any?,
        expectedType: KClass<*>?
    ): Nothing {
        // The message shows the runtime simple class name, or the text null for a null value.
        val actualType = value?.let { it::class.simpleName } ?: "null"
        throw IllegalArgumentException(
            "unexpected type($actualType) received for argument($index): $value" +
                    if (expectedType != null) " : expected type ${expectedType.simpleName}" else ""
        )
    }

    /**
     * Throws unless arguments[index] is a value of type, or null where isNullable allows it; a
     * missing argument counts as null.
     */
    fun checkArgumentType(index: Int, arguments: List<Any?>, type: KClass<*>, isNullable: Boolean = false) {
        if (type !in supportedTypes) throw UnsupportedArgumentTypeException(type)
        val value = arguments.getOrNull(index)
        // A null or out-of-range argument passes only when isNullable is set; otherwise isInstance
        // fails on null and the type error is thrown.
        if (value == null && isNullable) return
        if (!type.isInstance(value)) throwUnexpectedArgumentType(index, value, type)
    }

    fun argumentTypeMismatch(index: Int, value: Any?, expectedType: KClass<*>?): Nothing =
        throwUnexpectedArgumentType(index, value, expectedType)

    fun invalidArgument(index: Int, value: Any?, expectedType: KClass<*>?): Nothing =
        throwUnexpectedArgumentType(index, value, expectedType)

    /**
     * Falsy values are null, empty strings, collections and maps, false, and Double or Long values
     * of zero or below. For example, -1L and 0.0 are false, but any other Number kind, such as an
     * Int 0, is true.
     */
    fun isTruthy(value: Any?): Boolean {
        return when (value) {
            null -> false
            is String -> value.isNotEmpty()
            is Number ->
                when (value) {
                    is Double -> value > 0.0
                    is Long -> value > 0L
                    else -> true
                }

            is Boolean -> value
            is Collection<*> -> value.isNotEmpty()
            is Map<*, *> -> value.isNotEmpty()

            else -> true
        }
    }
}

val supportedTypes: Set<KClass<*>>
    get() = ExpressionTypes.supportedTypes

fun throwUnexpectedArgumentType(index: Int, value: Any?, expectedType: KClass<*>?): Nothing =
    ExpressionTypes.throwUnexpectedArgumentType(index, value, expectedType)

fun isTruthy(value: Any?): Boolean = ExpressionTypes.isTruthy(value)

/**
 * The JVM name keeps this extension separate from the top-level isTruthy(Any?), since both would
 * otherwise compile to the same static signature.
 */
@JvmName("isTruthyValue")
fun Any?.isTruthy(): Boolean = ExpressionTypes.isTruthy(this)

/**
 * The error for an operator that does not apply to its operands' types; null operands read "Null".
 */
fun newOperatorError(
    expression: Expression,
    expressionPrinter: ExpressionPrinter,
    operator: String?,
    leftVal: Any?,
    rightVal: Any?
): EvaluationException = EvaluationException(
    "${expressionPrinter.printWithLocation(expression)}'$operator' is not valid operator for " +
        "${if (leftVal == null) "Null" else leftVal::class.simpleName} and " +
        "${if (rightVal == null) "Null" else rightVal::class.simpleName}: $leftVal and $rightVal"
)
