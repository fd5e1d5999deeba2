package app.config

import app.expression.isTruthy

/**
 * The kind of value a debug option holds.
 */
sealed class OptionType {
    /** [value] (a command's argument, or what the option's transformation made of it) as this kind's value. */
    abstract fun nextValue(value: Any?): Any?

    /** The value an option of this kind has before anything sets it. */
    abstract fun peekValue(): Any?
}

/** A switch: truthy values turn it on; off until set. */
object BoolType : OptionType() {
    override fun nextValue(value: Any?): Any? = value.isTruthy()
    override fun peekValue(): Any? = false
}

/** A text: any value as its text; none until set. */
object StringType : OptionType() {
    override fun nextValue(value: Any?): Any? = value?.toString()
    override fun peekValue(): Any? = null
}
