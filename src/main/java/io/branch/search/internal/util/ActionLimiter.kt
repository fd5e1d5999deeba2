package io.branch.search.internal.util

import kotlinx.coroutines.CoroutineScope

/**
 * Limits how often submitted actions are run.
 */
internal interface ActionLimiter {

    /**
     * Signals a new action that may execute at some later time.
     *
     * @param action the action to run.
     */
    fun execute(action: () -> Unit)

    /**
     * Both factories default to BranchScopes.appScope and a limit of 100, so callers must supply
     * only intervalMillis.
     */
    companion object {

        /**
         * Creates a new throttle-based limiter.
         *
         * @param scope the coroutine scope to run in
         * @param limit the maximum allowed number of hits that can stand unprocessed at any given instant
         * @param intervalMillis the minimum time that must pass between two consecutively executed actions
         */
        fun createLimiter(
            scope: CoroutineScope = BranchScopes.appScope,
            limit: Int = 100,
            intervalMillis: Long
        ): ActionLimiter {
            // Throttler takes the limit before the scope, which is the reverse of this method's
            // parameter order.
            return Throttler(limit, scope, intervalMillis)
        }

        /**
         * Creates a new debounce-based limiter: an action runs only if no newer one
         * arrives within [intervalMillis] ms.
         *
         * @param scope the coroutine scope to run in
         * @param limit the buffer size for pending actions
         * @param intervalMillis the time to wait for a new item to arrive before considering the data current.
         */
        fun createDebouncer(
            scope: CoroutineScope = BranchScopes.appScope,
            limit: Int = 100,
            intervalMillis: Long
        ): ActionLimiter {
            // When more than limit actions are waiting, the oldest are dropped and newer ones are
            // kept.
            return DebounceLimiter(limit, scope, intervalMillis)
        }
    }
}
