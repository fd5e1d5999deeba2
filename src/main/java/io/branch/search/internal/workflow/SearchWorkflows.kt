/*
 * Builds the result containers for three kinds of search calls: a query-based local search,
 * zero-state suggestions sized by row limits, and query autosuggest. Each call runs a discovery
 * workflow and converts its containers into BranchContainer objects. The local-search and
 * zero-state paths wrap the workflow in a timeout taken from configuration. When the workflow
 * yields null, or its containers hold no non-empty app container, they fall back to the data
 * source. If that is empty or throws while storage monitoring allows listing apps, they fall back
 * again to a "suggested_apps" group built from installed launchable apps. Every path opens a
 * tracking session and publishes its session id as the "requestId" call extra.
 */
package io.branch.search.internal.workflow

import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.UserHandle
import search.result.DiscoveryWorkflows
import search.result.PseudoRequest
import search.result.TrackingSession
import io.branch.search.internal.AnalyticsManager
import io.branch.search.internal.AutoSuggestRequest
import io.branch.search.internal.BranchApp
import io.branch.search.internal.LauncherActivityPicker
import io.branch.search.internal.SearchParams
import io.branch.search.internal.SuggestionLimits
import io.branch.search.internal.beginAsyncSection
import io.branch.search.internal.endAsyncSection
import io.branch.search.internal.analytics.VirtualRequest
import io.branch.search.internal.context.SearchContext
import io.branch.search.internal.context.rebuild
import io.branch.search.internal.health.canListApps
import io.branch.search.internal.interfaces.LocalCallTracker
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.logger.api.Stopwatch
import io.branch.search.internal.multiprocess.setCallExtra
import io.branch.search.internal.ui.toBranchContainer
import io.branch.search.internal.ui.SearchResultsGroup
import io.branch.search.internal.ui.SkeletonApi
import io.branch.search.internal.ui.resolve
import io.branch.search.internal.util.toMap
import io.branch.search.ui.BranchContainer
import io.branch.search.ui.BranchEntity
import kotlinx.coroutines.withTimeoutOrNull
import textutil.toSearchText

/**
 * Implements WorkflowRunner by delegating to discoveryWorkflows; it holds no mutable state of its
 * own, so every call builds its own params, pseudo request and tracking session.
 */
internal class SearchWorkflows(
    private val discoveryWorkflows: DiscoveryWorkflows
) : WorkflowRunner {

    /**
     * Lists installed apps that have a launch intent and resolves each to one launcher activity
     * for user 0. It keeps those whose title contains the query ignoring case, then puts titles
     * starting with the query first and sorts the rest alphabetically ignoring case. Example:
     * query "ca" over Podcast, Camera and Calendar gives Calendar, Camera, Podcast.
     */
    private fun queryInstalledApps(
        searchContext: SearchContext,
        request: SearchParams
    ): List<BranchEntity.App> {
        // The package manager and launcher service both come from the delegate's Android context,
        // so results reflect the apps visible to that context.
        val packageManager = searchContext.contextDelegate.context.packageManager
        val launcherApps = searchContext.contextDelegate.context
            .getSystemService(LauncherApps::class.java)
        val installedApps =
            packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        // Uid 0 falls in user 0's uid range, so activity lookups and the created app entities all
        // use the handle of user 0.
        val userHandle = UserHandle.getUserHandleForUid(0)
        return installedApps.filter { applicationInfo ->
            packageManager.getLaunchIntentForPackage(applicationInfo.packageName) != null
        }
            .mapNotNull { applicationInfo ->
                try {
                    // getActivityList can return several activities; pickLauncherActivity chooses
                    // one or returns null, and a null drops the package through mapNotNull.
                    launcherApps.getActivityList(applicationInfo.packageName, userHandle)
                        .let(LauncherActivityPicker::pickLauncherActivity)?.let { activityInfo ->
                            BranchEntity.App.fromLocal(
                                activityInfo.label.toString(),
                                userHandle,
                                activityInfo.componentName
                            )
                        }
                } catch (ex: Throwable) {
                    // A failure while resolving one package is logged and turns that package into
                    // null, so the remaining packages are still returned.
                    BranchLogger.e("Unknown exception", "ex: ${ex.localizedMessage}", ex)
                    null
                }
            }.filter { app ->
                app.title.toString().contains(request.query, ignoreCase = true)
            }.sortedWith(Comparator { curr, next ->
                if (curr.title.startsWith(request.query, ignoreCase = true) &&
                    !next.title.startsWith(request.query, ignoreCase = true)
                ) return@Comparator -1
                // Only a mixed pair is ordered by prefix; when both or neither title starts with
                // the query, the comparison falls through to the alphabetical tiebreak below.
                if (!curr.title.startsWith(request.query, ignoreCase = true) &&
                    next.title.startsWith(request.query, ignoreCase = true)
                ) return@Comparator 1
                // Titles are compared as plain strings ignoring case, so "camera" and "Camera"
                // compare equal and keep their relative order from the filtered list.
                curr.title.toString().compareTo(next.title.toString(), ignoreCase = true)
            })
    }

    /**
     * Uses the same launchable-app resolution as queryInstalledApps but has no query filter and no
     * sorting. Apps keep the installed-list order and are cut to the total suggested-app count.
     */
    private fun queryInstalledAppsLimited(
        searchContext: SearchContext,
        request: SuggestionLimits
    ): List<BranchEntity.App> {
        // Row count times row size, matching sa_row_count and sa_row_size in the zero-state
        // params; for example, 2 rows of 4 allow 8 apps.
        val maxResultsCount: Long = request.minAppsCount * request.maxAppsCount
        val packageManager = searchContext.contextDelegate.context.packageManager
        val launcherApps = searchContext.contextDelegate.context
            .getSystemService(LauncherApps::class.java)
        val installedApps =
            packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        val userHandle = UserHandle.getUserHandleForUid(0)
        return installedApps.filter { applicationInfo ->
            packageManager.getLaunchIntentForPackage(applicationInfo.packageName) != null
        }
            .mapNotNull { applicationInfo ->
                try {
                    launcherApps.getActivityList(applicationInfo.packageName, userHandle)
                        .let(LauncherActivityPicker::pickLauncherActivity)?.let { activityInfo ->
                            BranchEntity.App.fromLocal(
                                activityInfo.label.toString(),
                                userHandle,
                                activityInfo.componentName
                            )
                        }
                } catch (ex: Throwable) {
                    BranchLogger.e("Unknown exception", "ex: ${ex.localizedMessage}", ex)
                    null
                }
            }
            .run {
                // The size is compared as a Long first, so toInt below only ever converts a cap
                // smaller than the list size. Example: 12 resolved apps with a cap of 8 keep the
                // first 8.
                if (size.toLong() > maxResultsCount) {
                    subList(0, maxResultsCount.toInt())
                } else {
                    this
                }
            }
    }

    /**
     * Local search for a typed query. It runs the secondary discovery workflow under a timeout and
     * returns its converted containers. On timeout it returns the local fallback instead, and it
     * appends that fallback when the workflow requests it and no app results came back.
     */
    override suspend fun runAutosuggest(
        searchContext: SearchContext,
        request: SearchParams,
        token: CancellationToken,
        callContext: Any
    ): List<BranchContainer> {
        val stopwatch = Stopwatch(LogCategory.Latency, BranchLogger)
        beginAsyncSection("BncSearchWorkflow")
        // A null or empty query returns nothing without running any workflow, but it still closes
        // the async section and records the lap so begin and end stay paired.
        if (request.query == null || request.query.isEmpty()) {
            endAsyncSection("BncSearchWorkflow")
            stopwatch.lap("Workflow local_search")
            return emptyList()
        }
        // The same parameter map feeds both the pseudo request and the tracking session, so the
        // workflow and analytics see identical request data.
        val requestParams = request.localRequest.toJson().toMap()
        val pseudoRequest = PseudoRequest(
            query = request.localRequest.originalQuery,
            normalizedQuery = request.localRequest.query,
            data = requestParams
        )
        val trackingSession = TrackingSession(
            "local_search",
            userId = AnalyticsManager.getSessionId(),
            requestData = requestParams,
            enabled = true
        )
        // The session id is exposed to the caller here and is also passed to the fallback, so
        // local tracking is tied to the same request id.
        callContext.setCallExtra("requestId", trackingSession.sessionId)
        // The timeout is the local-search factor times the base workflow timeout; for example, a
        // factor of 0.5 and 400 ms gives 200 ms. The configuration is rebuilt for each read.
        val timeoutLimit = (searchContext.configuration.rebuild().localSearchTimeoutFactor() *
            searchContext.configuration.rebuild().workflowTimeoutMs()).toLong()
        // withTimeoutOrNull cancels the workflow when the limit passes and yields null, which
        // selects the fallback branch below.
        val result = withTimeoutOrNull(timeoutLimit) {
            discoveryWorkflows.runWorkflowSecondary(
                trackingSession,
                pseudoRequest,
                token.toDiscoveryToken()
            )
        }
        return if (result == null) {
            // no discovery result in time: use the local fallback
            val fallbackResults = localSearchFallback(
                searchContext, request, token, trackingSession.sessionId
            )
            endAsyncSection("BncSearchWorkflow")
            fallbackResults
        } else {
            val containers: MutableList<BranchContainer> = arrayListOf()
            result.containers.forEach { container ->
                containers.add(container.toBranchContainer(searchContext.contextDelegate))
            }

            // A fallback happens only when the workflow sets doFallbackForApps and no "app_search"
            // container has content; its containers are then appended after the workflow's own
            // containers.
            if (result.doFallbackForApps &&
                !containers.any { it.containerType == "app_search" && !it.content.isEmpty() }
            ) {
                // fallback is required
                val fallbackSuggestions = localSearchFallback(
                    searchContext, request, token, trackingSession.sessionId
                )
                endAsyncSection("BncSearchWorkflow")
                stopwatch.lap("Workflow local_search")
                containers + fallbackSuggestions
            } else {
                endAsyncSection("BncSearchWorkflow")
                stopwatch.lap("Workflow local_search")
                containers
            }
        }
    }

    /**
     * Zero-state suggestions sized by app and link rows. It validates the limits, runs the
     * tertiary workflow under a timeout, and replaces the result with the zero-state fallback on
     * timeout or when no app container has content.
     */
    override suspend fun runAutosuggest(
        searchContext: SearchContext,
        request: SuggestionLimits,
        token: CancellationToken,
        callContext: Any
    ): List<BranchContainer> {
        val stopwatch = Stopwatch(LogCategory.Latency, BranchLogger)
        beginAsyncSection("BncZeroStateWorkflow")
        // Totals are row count times row size; for example, 3 rows of 5 links give 15 suggested
        // links.
        val totalSuggestedApps: Long = request.minAppsCount * request.maxAppsCount
        val totalSuggestedLinks: Long = request.minLinksCount * request.maxLinksCount
        // validateLimits returns an exception or null. On an exception, the failure is logged with
        // the computed totals and the exception is thrown, so no workflow runs.
        request.validateLimits(searchContext)?.let { exception ->
            searchContext.analytics.logFailure(
                "DiscoveryWorkflows",
                "Invalid zero state request for $totalSuggestedApps " +
                    "apps and $totalSuggestedLinks links"
            )
            throw exception
        }
        // The row fields are merged over the request's JSON map; with Kotlin's map plus, these
        // right-hand entries win on any duplicate key.
        val requestParams = request.toJson().toMap() + mapOf(
            "user_id" to request.requestId,
            "sa_row_count" to request.minAppsCount,
            "sa_row_size" to request.maxAppsCount,
            "sl_row_count" to request.minLinksCount,
            "sl_row_size" to request.maxLinksCount,
            "sa_total_items" to totalSuggestedApps,
            "sl_total_items" to totalSuggestedLinks
        )
        // A zero-state request has no query, so only the parameter data is passed.
        val pseudoRequest = PseudoRequest(
            null, null, requestParams
        )
        val trackingSession = TrackingSession(
            "zero_state",
            userId = AnalyticsManager.getSessionId(),
            requestData = requestParams,
            enabled = true
        )
        callContext.setCallExtra("requestId", trackingSession.sessionId)
        // The same timeout formula as local search, but using the zero-state factor.
        val timeoutLimit = (searchContext.configuration.rebuild().zeroStateTimeoutFactor() *
            searchContext.configuration.rebuild().workflowTimeoutMs()).toLong()
        val result = withTimeoutOrNull(timeoutLimit) {
            discoveryWorkflows.runWorkflowTertiary(
                trackingSession,
                pseudoRequest,
                token.toDiscoveryToken()
            )
        }
        return if (result == null) {
            val fallbackResults =
                zeroStateFallback(
                    searchContext, request, token,
                    trackingSession.sessionId, totalSuggestedApps, totalSuggestedLinks
                )
            endAsyncSection("BncZeroStateWorkflow")
            fallbackResults
        } else {
            BranchLogger.d("Zero state got $result")
            val containers: MutableList<BranchContainer> = arrayListOf()
            result.containers.forEach { container ->
                containers.add(
                    container.toBranchContainer(searchContext.contextDelegate)
                )
            }
            // Unlike local search, this check does not depend on a workflow flag. It accepts
            // either "app_search" or "suggested_apps" content, and a fallback replaces the
            // workflow containers instead of being appended to them.
            val finalDecisionContainers: List<BranchContainer> =
                if (
                    !containers.any { it.containerType == "app_search" && !it.content.isEmpty() } &&
                    !containers.any { it.containerType == "suggested_apps" && !it.content.isEmpty() }
                ) {
                    // fallback is required
                    zeroStateFallback(
                        searchContext,
                        request,
                        token,
                        trackingSession.sessionId,
                        totalSuggestedApps,
                        totalSuggestedLinks
                    )
                } else {
                    containers
                }
            endAsyncSection("BncZeroStateWorkflow")
            stopwatch.lap("Workflow zero_state")
            finalDecisionContainers
        }
    }

    /**
     * Query autosuggest waits for the primary workflow with no timeout and no fallback; any
     * exception it raises reaches the caller.
     */
    override suspend fun runAutosuggest(
        searchContext: SearchContext,
        request: AutoSuggestRequest,
        token: CancellationToken,
        callContext: Any
    ): List<BranchContainer> {
        val stopwatch = Stopwatch(LogCategory.Latency, BranchLogger)
        // A null or empty query returns nothing and records the latency lap without creating a
        // tracking session.
        if (request.userQuery == null || request.userQuery.isEmpty()) {
            stopwatch.lap("Workflow autosuggest")
            return emptyList()
        }
        val requestParams = request.toJson().toMap()
        val pseudoRequest = PseudoRequest(
            query = request.userQuery,
            normalizedQuery = request.userQuery.toSearchText(
                shouldKeepOneSpaceLeft = true
            ),
            data = requestParams
        )
        // The enabled argument is not passed here, so the session uses TrackingSession's default.
        val trackingSession = TrackingSession(
            "autosuggest",
            userId = AnalyticsManager.getSessionId(),
            requestData = requestParams
        )
        callContext.setCallExtra("requestId", trackingSession.sessionId)
        val query = discoveryWorkflows
            .runWorkflow(trackingSession, pseudoRequest, token.toDiscoveryToken())
        val containers: MutableList<BranchContainer> = arrayListOf()
        query.containers.forEach { container ->
            containers.add(
                container.toBranchContainer(searchContext.contextDelegate)
            )
        }
        stopwatch.lap("Workflow autosuggest")
        return containers
    }

    /**
     * The local data-source path for local search. It records a local-call event and falls back to
     * installed apps when the data source returns nothing or throws, provided storage monitoring
     * allows listing apps.
     */
    private suspend fun localSearchFallback(
        context: SearchContext,
        request: SearchParams,
        cancellable: CancellationToken,
        sessionId: String
    ): List<BranchContainer> {
        val virtualRequest = VirtualRequest(
            adapter = request.localRequest,
            interaction = "local_search",
            impactArea = "app",
            sequenceId = "local_search",
            sessionId = sessionId,
            true
        )

        val startTs = System.currentTimeMillis()
        return try {
            val containers: List<BranchContainer> =
                if (context.configuration.rebuild().isAutosuggestSearchWithSearchLocalEndpointEnabled()) {
                    context.dataSource.runWorkflow(
                        context, request.localRequest, virtualRequest, cancellable
                    ).also {
                        LocalCallTracker.trackLocalCall(
                            startTime = startTs,
                            endTime = System.currentTimeMillis(),
                            success = it.isNotEmpty(),
                            source = "SSML",
                            requestId = sessionId,
                            api = "local_search",
                            analytics = context.analytics,
                            null
                        )
                    }
                } else {
                    val response = context.dataSource.collectResults(
                        request.localRequest, virtualRequest, cancellable
                    )
                    LocalCallTracker.trackLocalCall(
                        startTime = startTs,
                        endTime = System.currentTimeMillis(),
                        success = response.isNotEmpty(),
                        source = "FALLBACK",
                        requestId = sessionId,
                        api = "local_search",
                        analytics = context.analytics,
                        null
                    )
                    // Only BranchApp items from the raw response are passed to the configured UI
                    // version, which turns them into local-search containers.
                    context.configuration.rebuild().uiVersion().resolve(
                        searchContext = context,
                        apps = response.filterIsInstance<BranchApp>(),
                        virtualRequest = virtualRequest,
                        api = SkeletonApi.LocalSearch
                    )
                }
            // Tracking for the virtual request ends once containers exist; the catch branch below
            // does not reach this call.
            virtualRequest.endTracking()
            // Empty results become installed-app suggestions only when apps can be listed;
            // otherwise the empty list is returned as is.
            if (containers.isEmpty() && context.storageMonitor.canListApps()) {
                // nothing found: show the installed apps as suggested apps
                buildSuggestedApps(context, request)
            } else {
                // if there is a response, return it.
                containers
            }
        } catch (error: Throwable) {
            // Any error is replaced by installed-app suggestions when apps can be listed, and
            // rethrown otherwise.
            if (context.storageMonitor.canListApps()) {
                buildSuggestedApps(context, request)
            } else {
                throw error
            }
        }
    }

    /**
     * The local data-source path for zero state. It runs a timed workflow with the suggested
     * totals, records the call as "FALLBACK", and falls back to a capped list of installed apps on
     * empty results or errors when apps can be listed.
     */
    private suspend fun zeroStateFallback(
        context: SearchContext,
        request: SuggestionLimits,
        cancellable: CancellationToken,
        sessionId: String,
        totalSuggestedApps: Long,
        totalSuggestedLinks: Long
    ): List<BranchContainer> {
        return try {
            val virtualRequest = VirtualRequest(
                adapter = request,
                interaction = "zero_state",
                impactArea = "app",
                sequenceId = "zero_state",
                sessionId = sessionId,
                true
            )
            val startTs: Long = System.currentTimeMillis()
            // The totals computed by the caller are passed through, so the data source can size
            // its app and link output.
            val containers = context.dataSource.runTimedWorkflow(
                context,
                request,
                virtualRequest, cancellable,
                totalSuggestedApps,
                totalSuggestedLinks
            )
            LocalCallTracker.trackLocalCall(
                startTime = startTs,
                endTime = System.currentTimeMillis(),
                success = containers.isNotEmpty(),
                source = "FALLBACK",
                requestId = sessionId,
                api = "zero_state",
                context.analytics,
                null
            )
            virtualRequest.endTracking()
            // This mirrors localSearchFallback, but the installed-app list is capped by the row
            // limits rather than filtered by a query.
            if (containers.isEmpty() && context.storageMonitor.canListApps()) {
                // nothing found: show the installed apps as suggested apps
                buildZeroStateSuggestedApps(context, request)
            } else {
                // if there is a response, return it.
                containers
            }
        } catch (error: Throwable) {
            if (context.storageMonitor.canListApps()) {
                buildZeroStateSuggestedApps(context, request)
            } else {
                throw error
            }
        }
    }

    /**
     * Wraps the query-matched installed apps in a single "suggested_apps" group with no title. It
     * returns an empty list when nothing matches, so callers never receive an empty group.
     */
    internal fun buildSuggestedApps(
        context: SearchContext,
        request: SearchParams
    ): List<BranchContainer> {
        if (queryInstalledApps(context, request).isEmpty()) {
            return emptyList()
        }
        return listOf(
            SearchResultsGroup(
                "suggested_apps",
                null,
                queryInstalledApps(context, request), ""
            )
        )
    }

    /**
     * Like buildSuggestedApps, but it uses the unfiltered installed-app list capped at row count
     * times row size.
     */
    internal fun buildZeroStateSuggestedApps(
        context: SearchContext,
        request: SuggestionLimits
    ): List<BranchContainer> {
        if (queryInstalledAppsLimited(context, request).isEmpty()) {
            return emptyList()
        }
        return listOf(
            SearchResultsGroup(
                "suggested_apps",
                null,
                queryInstalledAppsLimited(context, request), ""
            )
        )
    }
}
