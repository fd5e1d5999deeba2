package results

/**
 * The int values that a single-column query returns, in row order.
 */
class AdResultListener : ArrayList<Int>()
