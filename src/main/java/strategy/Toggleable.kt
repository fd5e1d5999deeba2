package strategy

/** An entry of a recall cache that can be switched on or off, stored under its key. */
interface Toggleable {
    val name: String

    fun key(): String

    fun isEnabled(): Boolean
}
