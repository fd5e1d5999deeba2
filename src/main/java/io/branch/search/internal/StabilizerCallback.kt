package io.branch.search.internal

/**
 * Told when the app's moves between foreground and background stop pairing up: a move to the
 * foreground was missed (more backgrounds than foregrounds) or a move to the background was.
 */
interface StabilizerCallback {
    fun onMoveToForeground(counterVal: Int)
    fun onMoveToBackground(counterVal: Int)
}
