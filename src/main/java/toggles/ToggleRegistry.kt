package toggles

/**
 * Toggles of the search pages, grouped by page, that return to their defaults when the search
 * goes back to the zero state.
 */
object ToggleRegistry {
    @JvmField
    val toggles = HashMap<String, MutableList<Toggle>>()

    fun interface Toggle {
        fun reset()
    }
}
