/*
 * Handles several constraint types in one ConstraintController subclass by switching on
 * constraintType in both hasConstraint and isValueMet. hasConstraint decides whether a work spec
 * asks for the constraint, and isValueMet whether the tracked value still holds the work back. The
 * base isConstrained needs both to be true.
 */
package app.work.constraints

import app.dispatch5.BackoffPolicy
import network.NetworkState
import trackers.ConstraintTracker
import trackers.ReceiverTracker

internal class MultiConstraintController<T : Any> : ConstraintController<T> {

    val constraintType: Int

    override val limit: Int

    constructor(tracker: ConstraintTracker<T>, constraintType: Int) : super(tracker) {
        this.constraintType = constraintType
        // Types 2 and 3 give 7, type 4 gives 9, and every other type, including 0 and 1, gives 6.
        limit = when (constraintType) {
            CONSTRAINT_CONNECTED -> 7
            CONSTRAINT_UNMETERED -> 7
            // Type 4 checks the storage flag
            4 -> 9
            else -> 6
        }
    }

    /**
     * Always builds the battery-not-low type with limit 5, whereas the first constructor given
     * type 1 yields 6.
     */
    constructor(tracker: ReceiverTracker<T>) : super(tracker) {
        constraintType = CONSTRAINT_BATTERY_NOT_LOW
        limit = 5
    }

    /**
     * Any type without its own branch, such as 4, checks requiresStorageNotLow.
     */
    override fun hasConstraint(workSpec: BackoffPolicy) = when (constraintType) {
        CONSTRAINT_CHARGING -> workSpec.constraints.requiresCharging()
        CONSTRAINT_BATTERY_NOT_LOW -> workSpec.constraints.requiresBatteryNotLow()
        CONSTRAINT_CONNECTED -> workSpec.constraints.requiredNetworkType == 2
        CONSTRAINT_UNMETERED ->
            workSpec.constraints.requiredNetworkType.let {
                it == 3 || it == 6
            }

        else -> workSpec.constraints.requiresStorageNotLow()
    }

    /**
     * For Boolean types, false keeps the work constrained; for type 2, connected but not validated
     * gives true; for type 3, a connected metered network gives true.
     */
    override fun isValueMet(value: T): Boolean = when (constraintType) {
        CONSTRAINT_CHARGING -> !(value as Boolean)
        CONSTRAINT_BATTERY_NOT_LOW -> !(value as Boolean)
        CONSTRAINT_CONNECTED -> {
            val state = (value as NetworkState)
            !state.connected || !state.validated
        }
        CONSTRAINT_UNMETERED -> {
            val state = (value as NetworkState)
            !state.connected || state.metered
        }
        else -> !(value as Boolean)
    }

    companion object {
        /**
         * Type for [MultiConstraintController] that checks [Constraints.requiresCharging]
         */
        const val CONSTRAINT_CHARGING = 0

        /**
         * Type for [MultiConstraintController] that checks [Constraints.requiresBatteryNotLow]
         */
        const val CONSTRAINT_BATTERY_NOT_LOW = 1

        /**
         * Type for [MultiConstraintController] that checks required network type 2
         * against a connected, validated network
         */
        const val CONSTRAINT_CONNECTED = 2

        /**
         * Type for [MultiConstraintController] that checks required network types 3 and 6
         * against a connected, unmetered network
         */
        const val CONSTRAINT_UNMETERED = 3
    }
}
