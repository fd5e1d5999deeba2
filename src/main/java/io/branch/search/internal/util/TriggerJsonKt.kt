/*
 * Serializes the receiver's triggers into a JSONArray, one object per trigger holding its trigger,
 * name and checksum, in the iteration order of triggers.
 */
package io.branch.search.internal.util

import app.workflow.trigger.Tracker
import app.workflow.trigger.WorkflowTriggerInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Provides the [WorkflowTriggerInfo]s in a json representation. */
@Throws(JSONException::class)
fun Tracker.toJsonArray(): JSONArray {
    var array = JSONArray()
    triggers.forEach { info ->
        JSONObject().apply {
            put("trigger", info.trigger)
            put("name", info.name)
            put("checksum", info.checksum)
        }.also { array = array.put(it) }
    }
    return array
}
