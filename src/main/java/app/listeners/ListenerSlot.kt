package app.listeners

/**
 * Holds one listener under a lock; the posted task calls it while holding the lock.
 */
class ListenerSlot(@JvmField var listener: Any?) {
    @JvmField
    val lock = Any()
}
