package registry

/**
 * Listeners that a search screen registers while it lives; the screen removes its own in onDestroy.
 */
class ListenerRegistry {
    @JvmField
    val listeners = ArrayList<Any?>()

    companion object {
        @JvmField
        val instance = ListenerRegistry()
    }
}
