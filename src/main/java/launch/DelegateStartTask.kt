package launch

import app.cache.base.MultiTaskRunnable

/**
 * The main process's start, as PerformanceTracker times it: runs MultiTaskRunnable's start-up
 * branch ([type] 1) with the delegate and its helpers, and reports whether it succeeded.
 */
class DelegateStartTask(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val type: Int
) : () -> Boolean {
    override fun invoke(): Boolean = MultiTaskRunnable(first, second, third, fourth, type).invoke() as Boolean
}
