/*
 * Runs an app-store search in the background and reports the result or error to a callback on the
 * main thread. handleAppStoreRequest builds a VirtualRequest for tracking and rejects empty
 * queries. It then fetches a JSON response on IO under a cancellation token, or skips the fetch,
 * and either parses the response locally or hands it to AppStorePostProcessor. It records the call
 * with LocalCallTracker and ends the request's tracking, then lays the entities out with the
 * remote skeleton. The one VirtualRequest supplies the request id and rank counter shared by
 * parsing, tracking and layout.
 */
package io.branch.search.internal.interfaces

import android.os.Process
import io.branch.search.internal.AppStoreSearchLink
import io.branch.search.internal.BranchAppStoreRequest
import io.branch.search.internal.BranchError
import io.branch.search.internal.LocalError
import io.branch.search.internal.SearchEntityLink
import io.branch.search.internal.SearchResults
import io.branch.search.internal.analytics.VirtualRequest
import io.branch.search.internal.context.SearchContext
import io.branch.search.internal.multiprocess.FeatureFlags
import io.branch.search.internal.postprocess.AppStorePostProcessor
import io.branch.search.internal.ui.AppStoreCallback
import io.branch.search.internal.ui.KBranchSearchResult
import io.branch.search.internal.ui.SkeletonApi
import io.branch.search.internal.ui.resolve
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.util.BranchScopes
import io.branch.search.internal.util.Outcome
import io.branch.search.internal.workflow.CancellationToken
import io.branch.search.internal.workflow.awaitWithToken
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class AppStoreSearchService : AppStoreRequestHandler {

    override fun handleAppStoreRequest(
        searchContext: SearchContext,
        request: BranchAppStoreRequest,
        callback: AppStoreCallback,
        cancellationSignal: CancellationToken
    ) {
        // The method returns at once, and the work runs on the app scope's Default dispatcher.
        // Every result or error reaches the callback through a child coroutine on Main.
        BranchScopes.appScope.launch(Dispatchers.Default) {
            val appStoreVirtualRequest = VirtualRequest(
                request,
                "app_store_api",
                "app_store_app",
                null,
                VirtualRequest.newRequestId(),
                false
            )
            // The start time for LocalCallTracker. The empty-query path returns before tracking,
            // so no local call is recorded for it.
            val localRequestTimestamp = System.currentTimeMillis()

            // Empty query: report the error right away.
            if (request.query.isEmpty()) {
                launch(Dispatchers.Main) {
                    callback.onResult(request.query, null, BranchError.EmptyQueryError())
                }
                // This leaves only the outer coroutine's body. The Main launch above is its child,
                // so the error is still delivered.
                return@launch
            }

            // Do the api request, unless app store requests are disabled.
            val skipRequest = !searchContext.configuration.remote.app_store_use_api
            // When the API is disabled, an empty JSONObject goes into the same post-processing
            // branch in place of network data.
            val r1 = if (skipRequest) {
                Outcome.Success(JSONObject())
            } else {
                // Cancellation through the token is turned into a REQUEST_CANCELED failure, so the
                // callback gets an error rather than the coroutine ending without a reply.
                try {
                    awaitWithToken(cancellationSignal, Dispatchers.IO) {
                        searchContext.dataSource.requestAppStore(request, appStoreVirtualRequest)
                    }
                } catch (e: CancellationException) {
                    Outcome.Failure(LocalError(LocalError.ErrorCode.REQUEST_CANCELED, e))
                }
            }
            val results = when (r1) {
                is Outcome.Success<*> -> {
                    // This cast assumes the data source's success value is a JSONObject.
                    val apiResponse = r1.value as JSONObject
                    val blockedOffline = searchContext.contextDelegate.isBlockedOffline()
                    withContext(BranchScopes.backgroundDispatcher) {
                        // The response is parsed here only when the app is not blocked offline and
                        // the feature flag is off. Otherwise AppStorePostProcessor handles it,
                        // with the cancellation token. Both branches yield an Outcome.
                        if (!blockedOffline && !FeatureFlags.isEnabled(searchContext.contextDelegate.context)) {
                            val values = AppStorePostProcessor.getValues(jsonObject = apiResponse)
                            val stuff = parseAppStoreResults(
                                values = values,
                                metaPackage = queryLauncherPackages(context = searchContext.contextDelegate),
                                virtualRequest = appStoreVirtualRequest
                            )
                            Outcome.Success(
                                SearchResults(
                                    results = stuff,
                                    requestId = appStoreVirtualRequest.requestId
                                )
                            )
                        } else {
                            AppStorePostProcessor.processRequest(
                                appStoreVirtualRequest,
                                searchContext,
                                request,
                                apiResponse,
                                cancellationSignal
                            )
                        }
                    }
                }
                is Outcome.Failure<*> -> r1
            }
            // Both success and failure are recorded, and a failure also carries the LocalError
            // message from getFailureMessage.
            LocalCallTracker.trackLocalCall(
                startTime = localRequestTimestamp,
                endTime = System.currentTimeMillis(),
                success = results.isSuccess,
                source = "SOURCE_SQL_APP_STORE",
                requestId = appStoreVirtualRequest.requestId,
                api = appStoreVirtualRequest.requestApi,
                analytics = searchContext.analytics,
                exception = results.getFailureMessage()
            )
            // The request's tracking ends after the local call is recorded and before the layout
            // is resolved.
            appStoreVirtualRequest.endTracking()

            when (results) {
                is Outcome.Success<*> -> {
                    // A null value gives null results, which are still passed to the callback with
                    // no error. Each entity is wrapped in an AppStoreSearchLink and arranged into
                    // containers by the remote app_store_skeleton.
                    val branchSearchResults = (results.value as SearchResults?)?.let {
                        val layout = searchContext.configuration.remote.app_store_skeleton
                        val wrapped = it.results.map { entity -> AppStoreSearchLink(entity) }
                        val resolved = layout.resolve(
                            searchContext = searchContext,
                            apps = wrapped,
                            virtualRequest = appStoreVirtualRequest,
                            api = SkeletonApi.AppStore,
                            skipTracking = false
                        )
                        KBranchSearchResult(query = request.query, containers = resolved)
                    }
                    launch(Dispatchers.Main) {
                        callback.onResult(request.query, branchSearchResults, null)
                    }
                }
                is Outcome.Failure<*> -> {
                    // A failure's value is assumed to be a LocalError. BranchError.create converts
                    // it for the callback.
                    val error = results.value as LocalError
                    launch(Dispatchers.Main) {
                        callback.onResult(request.query, null, BranchError.create(error))
                    }
                }
            }
        }
    }

    // Package names of all launcher activities of the current user.
    @Suppress("DEPRECATION")
    fun queryLauncherPackages(context: AppContextHelper): List<String> {
        // A null package asks for the launcher activities of every app for this user. An app with
        // several activities repeats its package, which does no harm because the list is only used
        // for contains checks.
        return context.getLauncherApps().getActivityList(null, Process.myUserHandle())
            .map { it.componentName.packageName }
    }

    /**
     * Returns null on success. On failure it casts to LocalError, the same assumption made for the
     * callback.
     */
    private fun Outcome.getFailureMessage(): String? {
        return if (this is Outcome.Failure<*>) {
            (value as LocalError).errorMessage()
        } else {
            null
        }
    }

    /**
     * Drops entries whose package_name is among the launcher packages, keeps the first four in
     * response order and maps each one to a SearchEntityLink. For packages A (installed), B, C, D,
     * E, F: B through E are kept with rank 0 to 3, and F is dropped. requestIndex comes from the
     * request's shared nextRank counter, not from this index. Required fields are read with
     * getString, getDouble or getLong, which throw JSONException when a key is missing, so one bad
     * entry fails the whole parse. In the click-tracking link, the encoded request_id placeholder
     * is replaced with this request's id. The weight field holds the average rating and timestamp
     * holds the ratings count.
     */
    private fun parseAppStoreResults(
        values: List<JSONObject>,
        metaPackage: List<String>,
        virtualRequest: VirtualRequest,
    ): List<SearchEntityLink> {
        return values
            .filter { json ->
                // Filter out any launcher-packages from the search results.
                !metaPackage.contains(json.getString("package_name"))
            }
            .take(4)
            .mapIndexed { index, value ->
                SearchEntityLink(
                    entityId = value.getString("entity_id"),
                    requestId = virtualRequest.requestId,
                    requestIndex = virtualRequest.nextRank(),
                    appStoreId = value.getString("package_name"),
                    linkName = value.getString("name"),
                    appName = value.optString("app_name") ?: "",
                    adState = value.optString("ad_state") ?: "",
                    iconUrl = value.getString("image_url"),
                    description = value.getString("description"),
                    impressionUrl = value.optString("impression_url") ?: "",
                    clickTrackingUrl = (value.optString("click_tracking_link") ?: "")
                        .replace("%7B%7Brequest_id%7D%7D", virtualRequest.requestId, false),
                    containerType = value.optString("container_type", "app_store_search"),
                    contentType = value.optString("content_type", "app_store"),
                    weight = value.getDouble("average_rating").toFloat(),
                    timestamp = value.getLong("ratings_count"),
                    downloadsCount = value.getString("downloads_count"),
                    appSizeInMB = value.getString("app_size"),
                    linking = value.getString("linking"),
                    rank = index,
                    apiName = "app_store_app"
                )
            }
    }
}
