package app.expression

import app.reflect.ReflectClassifierMember

/**
 * An exception to indicate when an argument of unsupported type is provided as a function
 * argument.
 *
 * @param [type] The argument type.
 */
class UnsupportedArgumentTypeException(val type: ReflectClassifierMember) : Exception() {

    /**
     * The message is built from type each time it is read.
     */
    override val message: String
        get() = "$type is not supported function argument type"
}
