package app.paging

/**
 * Counts loaded items against a limit; limitReached is updated by a posted task.
 */
class LimitTracker(@JvmField var limit: Int) {
    @JvmField
    var count = 0

    @JvmField
    var limitReached = false
}
