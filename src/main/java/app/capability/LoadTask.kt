package app.capability

/**
 * Preloads, off the main thread, the NLP scope of a component just switched on or granted: kinds 0
 * and 1 the gallery (scope 1), 2 the recorder (16), 3 files (8), 4 notes (2), 5 messages (4).
 */
class LoadTask(private val manager: NlpManager, private val kind: Int) : Runnable {
    override fun run() = manager.preloadScope(SCOPES[kind])

    private companion object {
        val SCOPES = intArrayOf(1, 1, 16, 8, 2, 4)
    }
}
