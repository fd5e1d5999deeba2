package io.branch.search.internal.offlinemode

import io.branch.search.internal.services.WorkerType

/**
 * Selects how workers are deferred: Online carries only a force flag, while Offline also carries
 * per-work delays and one backoff policy shared by all work.
 */
internal sealed class DeferralMode {

    /**
     * Online workers mode.
     *
     * @param forceDeferring forces the worker to defer.
     */
    data class Online(private val forceDeferring: Boolean = false) : DeferralMode()

    /**
     * Offline mode. Controls the delay of the workers.
     *
     * @param bundleUpdateDelay delay of bundle update work.
     * @param sqDelay delay of scheduled queries job work.
     * @param defDelay delay of any other work.
     *
     * @param backOffPolicy backoff policy for the workers.
     *
     * @param forceDeferring forces the worker to defer.
     */
    data class Offline(
        private val defDelay: Long,
        private val bundleUpdateDelay: Long = defDelay,
        private val sqDelay: Long = defDelay,
        private val backOffPolicy: Int = 0,
        private val forceDeferring: Boolean = false
    ) : DeferralMode() {

        fun isForceDeferring() = forceDeferring

        /**
         * Provides the delay and backoff policy that need to be used for the provided work.
         */
        fun buildDeferral(work: Int): Pair<Long, Int> {
            return delayFor(work) to backOffPolicy
        }

        /**
         * Bundle update and scheduled queries get their own delays. Any other id, including an
         * unknown one, gets defDelay, which both other delays also default to.
         */
        fun delayFor(work: Int): Long {
            return when (work) {
                WorkerType.BUNDLE_UPDATE.id -> bundleUpdateDelay
                WorkerType.SCHEDULED_QUERIES.id -> sqDelay
                else -> defDelay
            }
        }
    }
}
