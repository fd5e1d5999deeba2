package io.branch.search.internal

/**
 * What the impression tracking records about an entity's view.
 */
class AnalyticsEntity private constructor() {
    /**
     * One sighting of an entity's view: the largest visible share of it ([score], 0..1), when it
     * was first seen, and how long it stayed in sight once the end time is set.
     */
    class Entry(var score: Float) {
        val firstSeen: Long = System.currentTimeMillis()
        private var endTime = -1L

        fun isTimeSet(): Boolean = endTime >= 0

        /** Sets when the view went out of sight. */
        fun setTime(time: Long) {
            endTime = time
        }

        /** How long the view was in sight, 0 until the end time is set. */
        val duration: Long get() = if (isTimeSet()) endTime - firstSeen else 0L
    }
}
