package io.branch.search.internal

/**
 * Counts the app's moves to the foreground ([acquire]) and to the background ([release]).
 */
interface StabilizerCallbackOwner {
    fun acquire()
    fun release()
}
