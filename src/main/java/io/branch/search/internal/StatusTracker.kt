/*
 * Keeps the tracking consent status in sync between a provided config, the latest queued update
 * and a store. At construction it adopts whichever of the config and queued value has the newer
 * timestamp, reconciles that with the stored record, then saves it. Afterwards each queued update
 * with a different status is saved, forwarded and made current.
 */
package io.branch.search.internal

import io.branch.search.internal.sqlite.aggregates.HistoricalTrackingStatus
import java.util.concurrent.atomic.AtomicReference

internal class StatusTracker(queue: UpdateQueue, configProvided: HistoricalTrackingStatus, managerActions: TrackingStatusStore) {

    companion object {

        fun updateRecord(config: BranchConfig, status: BranchConfig.TrackingStatus, timestamp: Long) {
            config.trackingStatus = HistoricalTrackingStatus(status.value, timestamp)
        }
    }

    private val currentStatus = AtomicReference<HistoricalTrackingStatus>()

    /** Whether the current consent is opted in. */
    val isTrackingAllowed: Boolean
        get() = currentStatus.get().status == BranchConfig.TrackingStatus.OPTED_IN.value

    init {
        var configProvided = configProvided
        // Initialize from queue.
        (queue.getCurrent() as HistoricalTrackingStatus?)?.let {
            // Only a strictly newer queued value wins; at equal timestamps, such as 5 and 5, the
            // config value is kept.
            __sts -> if (__sts.timestamp > configProvided.timestamp) {
                configProvided = __sts
            }
        }
        // Keep the stored value when its status matches, else forward the current one.
        val storedStatus = managerActions.currentStatus()
        // A stored record with the same status is kept along with its own timestamp; otherwise the
        // chosen status is forwarded.
        if (storedStatus != null && storedStatus.status == configProvided.status) {
            configProvided = storedStatus
        } else {
            managerActions.forwardStatus(configProvided)
        }
        // Set from config.
        currentStatus.set(configProvided)
        managerActions.saveStatus(currentStatus.get())
    }

    /**
     * Declared after init, so currentStatus is already set before any collected update reads it.
     */
    val subscription = queue.collect { update ->
        val __sts = update as HistoricalTrackingStatus
        // Only the status is compared, so an update that differs only in timestamp is dropped.
        if (__sts.status == currentStatus.get().status) {
            return@collect // Duplicate signal, ignore.
        } else {
            managerActions.saveStatus(__sts)
            managerActions.forwardStatus(__sts)
            currentStatus.set(__sts)
        }
    }

}
