package app.capability

/**
 * Preloads, off the main thread, the NLP scope of a component just switched on: kind 0 the
 * gallery (scope 1), kind 5 messages (scope 4).
 */
class LoadTask(private val manager: NlpManager, private val kind: Int) : Runnable {
    override fun run() = manager.preloadScope(if (kind == 0) 1 else 4)
}
