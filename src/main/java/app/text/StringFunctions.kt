/*
 * Each string operation is wrapped in a FunctionValue and exposed as a static field; eight wrap
 * top-level functions directly, while five build a new helper object on every call.
 */
package app.text

import app.expression.FunctionValue

/**
 * The script library's string functions, each under the name the standard library registers it.
 */
object StringFunctions {
    @JvmField val startsWith = FunctionValue(::startsWithFunction)
    @JvmField val endsWith = FunctionValue(::endsWithFunction)
    @JvmField val toUpper = FunctionValue(::uppercaseFunction)
    @JvmField val toLower = FunctionValue(::lowercaseFunction)
    /**
     * This and the next four construct their helper inside the lambda, so each call gets a new
     * instance and none is shared between calls.
     */
    @JvmField val toCapitalized = FunctionValue { Capitalizer()(it) }
    @JvmField val replace = FunctionValue { Replacer()(it) }
    @JvmField val split = FunctionValue { Splitter()(it) }
    @JvmField val joinToString = FunctionValue { Joiner()(it) }
    @JvmField val substring = FunctionValue { Substringer()(it) }
    @JvmField val drop = FunctionValue(::dropFunction)
    @JvmField val dropLast = FunctionValue(::dropLastFunction)
    @JvmField val indexOf = FunctionValue(::indexOfFunction)
    @JvmField val lastIndexOf = FunctionValue(::lastIndexOfFunction)
}
