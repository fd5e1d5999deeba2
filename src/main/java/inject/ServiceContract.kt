package inject

/** Provides one service instance. */
interface ServiceContract {
    fun get(): Any?
}
