package app.work.constraints

import app.dispatch5.BackoffPolicy
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import trackers.ConstraintTracker
import trackers.TrackerLog
import work.Constraints
import androidx.work.Logger

/**
 * A controller that transforms a single [ConstraintTracker] into a stream
 */
abstract class ConstraintController<T : Any>(
    val tracker: ConstraintTracker<T>
) : ConstraintController2<T> {
    /**
     * Each collector adds its own listener, gets the tracker's current state at once, then every
     * later change; the listener is removed when the flow closes.
     */
    override fun trackFlow(constraints: Constraints): Flow<T> =
        callbackFlow {
            val listener = ConstraintListener<T> {
                trySend(it)
            }
            // The first listener reads the initial state and starts tracking
            synchronized(tracker.lock) {
                if (tracker.listeners.add(listener)) {
                    // Only the first listener reads the system state and starts tracking; later
                    // listeners reuse the cached currentState.
                    if (tracker.listeners.size == 1) {
                        tracker.currentState = tracker.readSystemState()
                        Logger.get().debug(
                            TrackerLog.TAG,
                            tracker.javaClass.simpleName + ": initial state = " + tracker.currentState
                        )
                        tracker.startTracking()
                    }
                    listener.onConstraintChanged(tracker.currentState)
                }
            }
            awaitClose { tracker.removeListener(listener) }
        }

    /**
     * Reads the system state directly, not the cached currentState.
     */
    override fun isConstrained(workSpec: BackoffPolicy) =
        hasConstraint(workSpec) && isValueMet(tracker.readSystemState())

    abstract val limit: Int

    /**
     * Returns `true` if a [BackoffPolicy] has the right set of [Constraints]
     */
    abstract override fun hasConstraint(workSpec: BackoffPolicy): Boolean

    /**
     * Returns `true` if the tracked value keeps the work constrained
     */
    abstract fun isValueMet(value: T): Boolean
}
