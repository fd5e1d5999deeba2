package io.branch.search.internal.context

import io.branch.search.internal.RemoteConfiguration
import io.branch.search.internal.ui.SkeletonLayout

/**
 * The limits and layout the search workflows run with, read from the remote configuration: a
 * workflow gets its factor times the fallback latency threshold before the local fallback runs.
 */
internal class SearchWorkflowSettings(private val remote: RemoteConfiguration) {
    fun workflowTimeoutMs(): Long = remote.fallback_latency_threshold.toLong()

    fun localSearchTimeoutFactor(): Double = remote.fallback_outside_threshold_multiplier.toDouble()

    fun zeroStateTimeoutFactor(): Double =
        remote.fallback_latency_threshold_zero_state.toDouble() / remote.fallback_latency_threshold

    /** Whether the local fallback searches through the SSML index rather than the app tables. */
    fun isAutosuggestSearchWithSearchLocalEndpointEnabled(): Boolean = remote.fallback_outside_to_sesame

    fun uiVersion(): SkeletonLayout = remote.search_skeleton
}

/** The workflow settings of this configuration's remote side. */
internal fun SearchContextConfiguration.rebuild() = SearchWorkflowSettings(remote)

/** How many results the SSML search returns when nothing matches well: the outside search's cap. */
internal fun RemoteConfiguration.maxResultsWhenNoMatch(): Int = fallback_outside_results_cap
