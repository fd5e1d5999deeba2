// Small replacement for WorkManager 2.9's work states as the worker wrapper stores them (not served at
// 2.7.1): 1 enqueued, 2 running, 3 succeeded, 4 failed, 5 blocked, 6 cancelled.
package support

object RetryResult {
    private val names = arrayOf("ENQUEUED", "RUNNING", "SUCCEEDED", "FAILED", "BLOCKED", "CANCELLED")

    @JvmStatic
    fun isFinished(state: Int): Boolean = state == 3 || state == 4 || state == 6

    @JvmStatic
    fun stateName(state: Int): String = names.getOrElse(state - 1) { "null" }
}
