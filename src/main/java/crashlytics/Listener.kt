package crashlytics

/**
 * Told each new value of the source it observes.
 */
interface Listener {
    fun update(value: Any?)
}
