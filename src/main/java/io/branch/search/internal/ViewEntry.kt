package io.branch.search.internal

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import io.branch.search.internal.multiprocess.ResultListener

/**
 * Watches how much of [view] is on screen while it shows [snapshot]: each time it comes into
 * sight a new sighting is recorded in [tracker] and its score raised as more of it shows; when it
 * first shows fully, [listener] gets the snapshot's items. Going out of sight (or [stop]) sets
 * the sighting's end time.
 */
class ViewEntry(
    private val view: View,
    private var snapshot: EventSnapshot,
    private val tracker: EntityTracker,
    private val listener: ResultListener
) : ViewTreeObserver.OnPreDrawListener {
    private var active = false
    private var inSight = false
    private var reported = false
    private val rect = Rect()

    init {
        resume()
    }

    fun isActive(): Boolean = active

    /** Starts watching the view. */
    fun resume() {
        if (active) return
        active = true
        view.viewTreeObserver.addOnPreDrawListener(this)
    }

    /** Stops watching the view and closes the current sighting. */
    fun stop() {
        if (!active) return
        active = false
        view.viewTreeObserver.removeOnPreDrawListener(this)
        leaveSight()
    }

    /** Forgets the state, so the next sighting is reported again. */
    fun reset() {
        inSight = false
        reported = false
    }

    /** The view now shows [newSnapshot]: the old sighting is closed and watching starts over. */
    fun update(newSnapshot: EventSnapshot) {
        stop()
        reset()
        snapshot = newSnapshot
        resume()
    }

    override fun onPreDraw(): Boolean {
        val area = view.width.toLong() * view.height
        val score = if (area > 0 && view.isShown && view.getGlobalVisibleRect(rect)) {
            (rect.width().toLong() * rect.height()).toFloat() / area
        } else 0f
        if (score <= 0f) {
            leaveSight()
        } else {
            if (!inSight || tracker.hasNoEntries(snapshot)) {
                inSight = true
                tracker.addScore(snapshot, score)
            }
            tracker.updateScore(snapshot.count, score.coerceAtMost(1f))
            if (score >= 1f && !reported) {
                reported = true
                listener.onResults(snapshot.items)
            }
        }
        return true
    }

    private fun leaveSight() {
        if (!inSight) return
        inSight = false
        tracker.updateTime(snapshot.count, System.currentTimeMillis())
    }
}
