package app.listeners

/**
 * Told once when a piece of work completes.
 */
fun interface CompletionListener {
    fun onComplete()
}
