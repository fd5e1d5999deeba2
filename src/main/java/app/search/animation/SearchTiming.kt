package app.search.animation

/** When the current search started (wall-clock milliseconds). */
object SearchTiming {
    @JvmField
    var searchStartTime = 0L
}
