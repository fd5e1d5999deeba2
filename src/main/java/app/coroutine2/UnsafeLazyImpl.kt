package app.coroutine2

/** A lazy value without locking, for one thread: the initializer runs on the first read only. */
class UnsafeLazyImpl<T>(initializer: () -> T) : Lazy<T>, java.io.Serializable {
    private var initializer: (() -> T)? = initializer
    private var current: Any? = Unset

    override val value: T
        get() {
            if (current === Unset) {
                current = initializer!!()
                initializer = null
            }
            @Suppress("UNCHECKED_CAST")
            return current as T
        }

    override fun isInitialized(): Boolean = current !== Unset

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    private object Unset
}
