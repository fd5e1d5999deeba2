package app.dispatch2

/**
 * Hands each live ad handle to its listener; a finished handle is dropped.
 */
class AdDispatcher(val listener: (AdHandle) -> Unit) {
    fun handle(handle: AdHandle) {
        if (!handle.isFinished) listener(handle)
    }
}
