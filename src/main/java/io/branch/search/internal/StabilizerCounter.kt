package io.branch.search.internal

/**
 * Expects acquire and release to pair up; after any call, count is back to 0 or 1.
 */
internal class StabilizerCounter(
    private val stabilizerCallback: StabilizerCallback
) : StabilizerCallbackOwner {

    private var count = 0

    override fun release() {
        val newCount = synchronized(this) {
            --count
        }
        // Released more often than acquired: notify, then reset the counter.
        if (newCount < 0) {
            // The callback runs outside the lock. The count is then reset to 0.
            stabilizerCallback.onMoveToForeground(newCount)
            synchronized(this) {
                count = 0
            }
        }
    }

    override fun acquire() {
        val newCount = synchronized(this) {
            ++count
        }
        // Acquired more often than released: notify, then reset the counter.
        if (newCount > 1) {
            // The callback receives the over-count, for example 2. The count is then reset to 1.
            stabilizerCallback.onMoveToBackground(newCount)
            synchronized(this) {
                count = 1
            }
        }
    }
}
