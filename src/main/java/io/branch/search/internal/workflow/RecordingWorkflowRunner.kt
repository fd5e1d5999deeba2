/*
 * Implements the search recorder by turning run info, unified entities and virtual requests into
 * analytics output. Each method launches a coroutine in the given scope, and the supplied block is
 * called inside that coroutine, not at the call site, so building the data happens when the
 * coroutine runs.
 */
package io.branch.search.internal.workflow

import io.branch.search.internal.AnalyticsManager
import io.branch.search.internal.interfaces.LocalInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import search.result.RunInfo
import search.suggest.SearchRecorder
import search.suggest.UnifiedEntities
import search.suggest.UnifiedEntity
import search.suggest.VirtualRequest

internal class RecordingWorkflowRunner(
    private val analytics: AnalyticsManager,
    private val localInterface: LocalInterface,
    private val scope: CoroutineScope,
) : SearchRecorder {
    override fun recordRun(block: () -> RunInfo) {
        scope.launch {
            val searchRunInfo = block()
            val json = JSONObject()

            try {
                json.put("round_trip_time", searchRunInfo.roundTripTime)
                json.put("channel", searchRunInfo.api)
                json.put("workflow", searchRunInfo.workflow)
                json.put("request_id", searchRunInfo.requestId)
                json.put("success", searchRunInfo.success)
                searchRunInfo.exception?.let { json.put("exception", it) }

                // putOpt skips the key when there is no span.
                json.putOpt("analytics", searchRunInfo.runInfo?.toJSON())
            } catch (e: JSONException) {
                analytics.logErrorWithExtras(
                    "DiscoveryWorkflows.recordRun",
                    e,
                    mapOf("request_id" to searchRunInfo.requestId),
                )
            }

            // Runs even after a JSONException, so a partly filled object holding the keys put
            // before the failure is still recorded.
            analytics.recordEvent("workflow_calls", json, false)
        }
    }

    override fun recordUnifiedEntities(block: () -> Pair<UnifiedEntities, List<UnifiedEntity>>) {
        // The timestamp is taken at call time, before launching, so the entity event and every
        // result record share the moment recording was asked for, not when the coroutine ran.
        val currentTimeMillis = System.currentTimeMillis()
        scope.launch {
            val (unifiedEntities, results) = block()
            localInterface.onEventsRecorded(
                unifiedEntities.toAnalyticsEvent(currentTimeMillis),
                results.map { it.toAnalyticsRecord(currentTimeMillis) },
            )
        }
    }

    override fun recordVirtualRequest(block: () -> VirtualRequest) {
        scope.launch {
            val virtualRequest = block()
            analytics.recordEvent("virtual_request", virtualRequest.toJsonObject(), false)
        }
    }
}
