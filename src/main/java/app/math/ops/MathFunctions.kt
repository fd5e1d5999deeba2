/*
 * Supplies arithmetic functions as FunctionValue lambdas that read positional arguments through
 * argument, validate them and compute a result. requireNumbers admits only Double and Long and
 * throws IllegalStateException for anything else, and most lambdas call it before branching on the
 * runtime type. Power, min, max, floor, ceil and abs can keep a Long result for Long inputs, while
 * sum, ln, exp and the logarithms yield Double. The top-level checkNumbers forwards to the same
 * check.
 */
package app.math.ops

import app.expression.FunctionValue
import workflow.expectArgument as argument
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.log2
import kotlin.math.pow

object MathFunctions {
    /**
     * Once both operands pass requireNumbers and neither is Double, both are Long. With a
     * non-negative exponent the result is an exact Long, e.g. 2 and 10 give 1024L. Otherwise it
     * falls to pow, so 2 and -1 give 0.5.
     */
    val powerFunction = FunctionValue { args ->
        val number1 = args.argument<Number>(0)
        val number2 = args.argument<Number>(1)
        requireNumbers(number1, number2)
        if (number1 !is Double && number2 !is Double && number2.toLong() >= 0L) {
            when {
                number1 is Long || number2 is Long -> {
                    number1.toLong().raiseTo(number2.toLong())
                }
                else -> throw IllegalStateException()
            }
        } else {
            number1.toDouble().pow(number2.toDouble())
        }
    }

    /**
     * Casts every element to Number, checks it, and adds the values as Double, so Long inputs
     * still give a Double and an empty list gives 0.0.
     */
    val sumFunction = FunctionValue { numbers ->
        numbers.asSequence()
            .map { it as Number }
            .onEach { requireNumbers(it) }
            .map(Number::toDouble)
            .sum()
    }

    /**
     * A Long input is widened to Double, so the result is always Double.
     */
    val lnFunction = FunctionValue { args ->
        val number = args.argument<Number>(0)
        requireNumbers(number)
        when (number) {
            is Double -> ln(number)
            is Long -> ln(number.toDouble())
            else -> error("")
        }
    }

    val expFunction = FunctionValue { args ->
        val number = args.argument<Number>(0)
        requireNumbers(number)
        when (number) {
            is Double -> exp(number)
            is Long -> exp(number.toDouble())
            else -> error("")
        }
    }

    /**
     * Takes the base-2 logarithm. Unlike most functions here it skips requireNumbers, so any type
     * other than Double or Long throws IllegalStateException from the else branch.
     */
    val logBaseFunction = FunctionValue { args ->
        val number = args.argument<Any>(0)
        when (number) {
            is Double -> log2(number)
            is Long -> log2(number.toDouble())
            else -> throw IllegalStateException()
        }
    }

    val log10Function = FunctionValue { args ->
        val number = args.argument<Any>(0)
        when (number) {
            is Double -> log10(number)
            is Long -> log10(number.toDouble())
            else -> throw IllegalStateException()
        }
    }

    val minFunction = FunctionValue { numbers ->
        val number1 = numbers.argument<Number>(0)
        val number2 = numbers.argument<Number>(1)
        requireNumbers(number1, number2)
        // A Double on either side promotes both operands to Double, e.g. 3L and 2.5 give 2.5. Only
        // two Longs are compared as Long.
        when {
            (number1 is Double || number2 is Double) ->
                number1.toDouble().coerceAtMost(number2.toDouble())
            (number1 is Long || number2 is Long) ->
                number1.toLong().coerceAtMost(number2.toLong())
            else -> throw IllegalStateException()
        }
    }

    val maxFunction = FunctionValue { numbers ->
        val number1 = numbers.argument<Number>(0)
        val number2 = numbers.argument<Number>(1)
        requireNumbers(number1, number2)
        when {
            (number1 is Double || number2 is Double) ->
                number1.toDouble().coerceAtLeast(number2.toDouble())
            (number1 is Long || number2 is Long) ->
                number1.toLong().coerceAtLeast(number2.toLong())
            else -> throw IllegalStateException()
        }
    }

    val floorFunction = FunctionValue { args ->
        val number = args.argument<Number>(0)
        requireNumbers(number)
        // A Long is already integral, so it is returned unchanged rather than converted.
        when (number) {
            is Double -> floor(number)
            is Long -> number
            else -> throw IllegalStateException()
        }
    }

    val ceilFunction = FunctionValue { args ->
        val number = args.argument<Number>(0)
        requireNumbers(number)
        when (number) {
            is Double -> ceil(number)
            is Long -> number
            else -> throw IllegalStateException()
        }
    }

    val absFunction = FunctionValue { args ->
        val number = args.argument<Number>(0)
        requireNumbers(number)
        when (number) {
            is Double -> abs(number)
            is Long -> abs(number)
            else -> error("")
        }
    }


    fun requireNumbers(vararg numbers: Number) {
        for ((index, number) in numbers.withIndex()) {
            // The index in the message is the offending value's position in the vararg.
            check(number is Double || number is Long) {
                "Number $number($index) of type is ${number::class.simpleName} is not supported"
            }
        }
    }

    // Exponentiation by squaring; the exponent is expected to be non-negative
    private fun Long.raiseTo(exponent: Long): Long {
        // Each pass multiplies in the base when the low exponent bit is set, then halves the
        // exponent and squares the base. For 3 and 5 the result goes 3 then 243, and exponent 0
        // returns 1 at once.
        var base = this
        var remaining = exponent
        var result = 1L
        while (true) {
            if ((remaining and 1L) == 1L) {
                result *= base
            }
            remaining = remaining shr 1
            if (remaining == 0L) {
                return result
            }
            base *= base
        }
    }
}

fun checkNumbers(vararg numbers: Number) = MathFunctions.requireNumbers(*numbers)
