/*
 * Holds an ordered list of controller objects, used both to apply trim-path values to a Path and
 * to look up a tracker by class. The Trackers constructor fills the list with eight entries in a
 * fixed order, and the Int constructor starts it empty for any value. Only findTracker is
 * synchronized.
 */
package app.constraint

import registry.Tracker

import android.content.Context
import android.graphics.Path
import android.net.ConnectivityManager

import constraints.NetworkRequestController
import constraints.WorkConstraints

import app.work.constraints.NetworkMeteredController
import app.work.constraints.NetworkNotRoamingController
import controllers.TrackerController

import content.TrimPathContent

import paths.PathUtils

import runtime.Trackers

import trackers.BatteryNotLowTracker
import trackers.ConstraintTracker

import java.util.ArrayList

class ConstraintControllers {
    val controllers: ArrayList<Any?>

    constructor(i: Int) {
        when (i) {
            2 -> {
                controllers = ArrayList()
            }
            else -> {
                controllers = ArrayList()
            }
        }
    }

    /**
     * The metered, roaming and two network controllers all share the tracker from trackers.names,
     * and the first two differ only in the integer given to TrackerController. The
     * ConnectivityManager comes from trackers.config used as a Context.
     */
    constructor(trackers: Trackers) {
        val battery = TrackerController(trackers.properties as ConstraintTracker, 0)
        val storage = TrackerController(trackers.nameIndex as BatteryNotLowTracker)
        val network = TrackerController(trackers.reader as ConstraintTracker, 4)
        val tracker = trackers.names as ConstraintTracker
        val networkMetered = TrackerController(tracker, 2)
        val networkRoaming = TrackerController(tracker, 3)
        val notRoaming = NetworkNotRoamingController(tracker)
        val metered = NetworkMeteredController(tracker)
        val tag = WorkConstraints.TAG
        val context = trackers.config as Context
        val systemService = context.getSystemService("connectivity")
        val manager = systemService as ConnectivityManager
        val list = arrayListOf<Any?>(battery, storage, network, networkMetered, networkRoaming, notRoaming, metered, NetworkRequestController(manager))
        controllers = list
    }

    /**
     * Walks the list from last to first, skipping null or hidden entries. Start and end are
     * divided by 100 and offset by 360, so 25, 75 and 90 become 0.25, 0.75 and 0.25.
     */
    fun applyToPath(path: Path) {
        val list = controllers
        for (i in list.size - 1 downTo 0) {
            val t = list[i] as TrimPathContent?
            val cache = PathUtils.cache
            if (t != null && !t.hidden) {
                PathUtils.applyTrimPath(path, t.start.currentValue() / 100.0f, t.end.currentValue() / 100.0f, t.offset.currentValue() / 360.0f)
            }
        }
    }

    /**
     * Returns the tracker of the first entry, in list order, whose type is c or a supertype of c,
     * or null when none matches.
     */
    @Synchronized
    fun findTracker(c: Class<*>): Tracker? {
        val size = controllers.size
        for (i in 0 until size) {
            val e = controllers[i] as TrackerEntry
            if (e.type.isAssignableFrom(c)) {
                return e.tracker
            }
        }
        return null
    }
}
