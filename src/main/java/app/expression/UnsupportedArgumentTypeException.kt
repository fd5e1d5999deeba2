package app.expression

import kotlin.reflect.KClass

/**
 * An exception to indicate when an argument of unsupported type is provided as a function
 * argument.
 *
 * @param [type] The argument type.
 */
class UnsupportedArgumentTypeException(val type: KClass<*>) : Exception() {

    /**
     * The message is built from type each time it is read.
     */
    override val message: String
        get() = "$type is not supported function argument type"
}

typealias UnsupportedTypeException = UnsupportedArgumentTypeException
