package app.search

/**
 * Told the outcome of an asynchronous result: its value, or the error that ended it.
 */
interface ResultCallback {
    fun onResult(value: Any?)

    fun onError(error: Throwable)
}
