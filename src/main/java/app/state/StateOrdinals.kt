package app.state

/** The ordinal of a state enum constant, or -1 for anything else (a null state too). */
object StateOrdinals {
    @JvmStatic
    fun ordinalOf(state: Any?): Int = (state as? Enum<*>)?.ordinal ?: -1
}
