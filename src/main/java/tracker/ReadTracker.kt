package tracker

/**
 * Reports the reading of the answers of target, the answer list's adapter.
 */
class ReadTracker(@JvmField val target: Any?)
