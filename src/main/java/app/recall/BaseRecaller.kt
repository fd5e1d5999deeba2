package app.recall

import strategy.Toggleable

/** A recall algorithm of a search position, stored under its name and switched on or off. */
open class BaseRecaller(override val name: String, private val enabled: Boolean) : Toggleable {
    override fun key(): String = name

    override fun isEnabled(): Boolean = enabled
}
