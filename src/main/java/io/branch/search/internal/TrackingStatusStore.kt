package io.branch.search.internal

import io.branch.search.internal.interfaces.LocalInterface
import io.branch.search.internal.sqlite.aggregates.HistoricalTrackingStatus
import io.branch.search.internal.util.BranchScopes
import kotlinx.coroutines.runBlocking

/**
 * This interface deals with the tracking status for 2 purposes:
 * - load the last status
 * - apply and forward status changes
 */
internal interface TrackingStatusStore {
    /**
     * Retrieve the historical tracking status record.
     */
    fun currentStatus(): HistoricalTrackingStatus?

    /**
     * Apply the tracking status to the config and the analytics.
     */
    fun saveStatus(status: HistoricalTrackingStatus)

    /**
     * Passes the status on without applying it to the config or analytics; LocalStatusStore only
     * hands it to the LocalInterface.
     */
    fun forwardStatus(status: HistoricalTrackingStatus)

    /**
     * A [TrackingStatusStore] implementation backed by the [LocalInterface].
     */
    class LocalStatusStore(
        private val config: BranchConfig,
        private val localInterface: LocalInterface,
        private val analytics: AnalyticsManager
    ) : TrackingStatusStore {

        override fun currentStatus(): HistoricalTrackingStatus? {
            // Blocks the calling thread until the aggregates have been read on BRANCH_BG.
            return runBlocking(BranchScopes.backgroundDispatcher) {
                localInterface.getAggregates()
            }
        }

        override fun saveStatus(status: HistoricalTrackingStatus) {
            // The record keeps the status's own timestamp rather than the time of saving.
            StatusTracker.updateRecord(config, status.optStatus, status.timestamp)
            // Analytics is enabled only for OPTED_IN; every other tracking status turns it off.
            analytics.setEnabled(status.optStatus == BranchConfig.TrackingStatus.OPTED_IN)
        }

        /**
         * Hand the status to the [LocalInterface] to be recorded.
         */
        override fun forwardStatus(status: HistoricalTrackingStatus) {
            localInterface.onAggregateRecorded(status)
        }
    }
}
