/*
 * Relays this process's SDK calls to the host app's content provider and routes answers back to
 * callers. Events such as tracking, impressions, link and app events, lifecycle signals and
 * tracking status are wrapped by enqueue and written with updateProvider as a ContentResolver
 * update. Queries for app store, autosuggest, search, zero state and doctor all go through
 * onRequest. onRequest answers at once with an error when the SDK is inactive or the user is
 * locked. Otherwise it builds a URI on an IO coroutine, runs it through CallDispatcher and hands
 * the outcome to dispatchResult. requestCounter is the only mutable state, and it gives each query
 * its own id.
 */
package io.branch.search.internal.multiprocess

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.DeadObjectException
import android.os.UserManager
import io.branch.search.AnalyticsEvent
import io.branch.search.internal.BranchEvent
import io.branch.search.internal.ExceptionInfo
import io.branch.search.internal.RequestResult
import io.branch.search.internal.BranchConfig
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.sqlite.aggregates.HistoricalTrackingStatus
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.util.BranchNavigatorHolder
import io.branch.search.internal.util.BranchScopes
import io.branch.search.internal.util.Sequencer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import analytics.bridge.AppStoreRequest
import analytics.bridge.AutoSuggestRequest
import analytics.bridge.CallbackDispatcher
import analytics.bridge.RequestCallback
import analytics.bridge.ResultFactory
import analytics.bridge.SearchRequest
import analytics.bridge.ZeroStateRequest
import java.util.concurrent.atomic.AtomicLong

/**
 * Forwards SDK requests and events to the host app through its content provider.
 */
internal class ContentProviderRequests(
    context: Context,
    private val guard: UserUnlockWatcher,

    /**
     * Checks if the SDK is active in the host app.
     */
    private val checkSdkAlive: () -> Boolean = {
        BranchNavigatorHolder.getNavigatorClient()?.isActive() ?: false
    }
) : SearchApi {

    companion object {
        private val logTag = ContentProviderRequests::class.simpleName!!
    }

    private val context = context
    private val contextHelper = AppContextHelper(context)
    // Its execute reports with a boolean whether the task was accepted, and enqueue relies on that
    // result.
    private val logger = Sequencer(logTag)
    private val queryRunner = CallDispatcher()
    // Shared by all onRequest calls, so ids stay distinct even when requests arrive on different
    // threads.
    private val requestCounter = AtomicLong()
    private val userManager = context.getSystemService(UserManager::class.java)

    /* ----------------------------- API ----------------------------- */

    override fun track(event: AnalyticsEvent) {
        enqueue {
            updateProvider(EventTypes.Track.uri(contextHelper), EventTypes.Track.converter.toValues(event))
        }
    }

    /**
     * Enqueues the [task] if possible.
     */
    private fun enqueue(task: () -> Unit) = run {
        // The task goes to guard.launchAfterUnlock from inside the Sequencer. A false result from
        // execute is only logged, so the event is dropped with no retry.
        if (!logger.execute { guard.launchAfterUnlock { task() } }) {
            AnalyticsLog.log(logTag, "Failed to enqueue message")
        }
    }

    override fun onRequest(
        /**
         * One of [CallMode] representing the calling strategy.
         */
        plannerStrategy: CallMode,

        /**
         * Description of the provider content query to make.
         */
        contentProviderQuery: ProviderRoute<*>,

        /**
         * Callback that receives the query results.
         */
        branchNavigatorCallback: RequestCallback,

        /**
         * The request whose parameters [contentProviderQuery] turns into query arguments.
         */
        params: Any?
    ) {

        // The id is taken before either early check, so rejected requests still use one up: the
        // first call gets 0, the next 1.
        val requestId = requestCounter.getAndIncrement()

        // Check SDK still alive
        if (!checkSdkAlive()) {
            // This early failure reports to the callback synchronously on the caller's thread with
            // an empty list, and no coroutine is started.
            val error = IpcStateException("The search SDK is not active")
            BranchLogger.logException(LogCategory.ContentProviderRequests, error)
            branchNavigatorCallback.onResults(ResultFactory.of(emptyList<Any>(),
                RequestResult.Other(ExceptionInfo.fromThrowable(error))))
            return
        }

        // Check the user is unlocked
        if (!userManager!!.isUserUnlocked) {
            val error = IpcStateException("The user is locked")
            BranchLogger.logException(LogCategory.ContentProviderRequests, error)
            branchNavigatorCallback.onResults(ResultFactory.of(emptyList<Any>(),
                RequestResult.Other(ExceptionInfo.fromThrowable(error))))
            return
        }
        BranchScopes.appScope.launch(Dispatchers.IO) {
            BranchLogger.withTimer(LogCategory.Latency,
                contentProviderQuery.path) {
                val async = try {

                    val uri = with(contentProviderQuery) {
                        // The route is cast to ProviderRoute<Any?> so that toParams accepts the
                        // untyped params. The array it returns is spread into buildUri's varargs.
                        buildUri(contextHelper, *(this as ProviderRoute<Any?>).toParams(params))
                    }

                    runQuery(plannerStrategy, requestId, uri) {
                        contentProviderQuery.readResult(it)
                    }
                } catch (t: Throwable) {
                    BranchLogger.logException(LogCategory.UnhandledCoroutineException, t)
                    AnalyticsLog.log(logTag, "Failed to execute query ${contentProviderQuery.path}", t)
                    // Any throwable from building the URI or running the query becomes an empty
                    // list paired with RequestResult.Other. As a result, dispatchResult is still
                    // called and the callback still gets an answer.
                    Pair(emptyList<Nothing>(), RequestResult.Other(ExceptionInfo.fromThrowable(t)))
                }
                dispatchResult(async, branchNavigatorCallback)
            }
        }
    }

    private suspend fun <T> runQuery(
        mode: CallMode,
        id: Long,
        uri: Uri,
        mapper: suspend (Cursor) -> T
    ): T {
        BranchLogger.logDebug(LogCategory.ContentProviderRequests, "Begin query for $uri")
        // The call mode and request id pass through unchanged, together with this class's context,
        // so the dispatcher decides how concurrent calls with the same mode are handled.
        return queryRunner.dispatch(mode, id, context, uri, mapper)
    }

    // Each factory below defers onRequest until a callback is supplied. Only zeroStateRequest uses
    // CallMode.SingleCall, and the rest use CallMode.Cancellation.
    override fun appStoreRequest(query: String): AppStoreRequest {
        return AppStoreRequest.create(query) { cb ->
            onRequest(CallMode.Cancellation, ProviderRoute.AppStoreRoute, cb, this)
        }
    }

    override fun autoSuggestRequest(query: String): AutoSuggestRequest {
        return AutoSuggestRequest.create(query) { cb ->
            onRequest(CallMode.Cancellation, ProviderRoute.AutosuggestRoute, cb, this)
        }
    }

    override fun searchRequest(query: String): SearchRequest {
        return SearchRequest.create(query) { cb ->
            onRequest(CallMode.Cancellation, ProviderRoute.CompositeSearchRoute, cb, this)
        }
    }

    override fun zeroStateRequest(): ZeroStateRequest {
        val manager: UserManager = context.getSystemService(UserManager::class.java)
        return ZeroStateRequest.create { cb ->
            onRequest(CallMode.SingleCall, ProviderRoute.ZeroStateRoute, cb, this)
        }
    }

    fun createSdkDoctorRequest(): CallbackDispatcher {
        return CallbackDispatcher.create { cb ->
            onRequest(CallMode.Cancellation, ProviderRoute.DoctorRoute, cb, this)
        }
    }

    /* ----------------------------- Provider Update Methods ----------------------------- */

    /**
     * Sends [values] to the host app's provider at [uri].
     */
    private fun updateProvider(uri: Uri, values: ContentValues = ContentValues()) {
        val category = LogCategory.ContentProviderRequests
        BranchLogger.logDebug(category, "Begin update for $uri")
        // The unstable client is used so that a host process dying surfaces as DeadObjectException
        // rather than killing this process. If no provider matches the URI, client is null and
        // update is skipped, so out is null.
        val client = context.contentResolver.acquireUnstableContentProviderClient(uri)
        val out = BranchLogger.timed(category, "IPC update $uri ContentValues{ $values }") {
            try {
                // The caller receives update's integer result, and DeadObjectException is mapped
                // to -2. The finally block closes the client whether update returns or throws.
                client?.update(uri, values, null, null)
            } catch (e: DeadObjectException) {
                AnalyticsLog.log(logTag, e)
                -2
            } finally {
                client?.close()
            }
        }
        // Only -1 and -2 are logged. Any other value, including a null from a missing provider,
        // falls to else and is not reported.
        when (out) {
            -1 -> BranchLogger.logDebug(LogCategory.ContentProviderRequests,
                "A RemoteException occurred for $uri")
            -2 -> BranchLogger.logDebug(LogCategory.ContentProviderRequests,
                "A Dead Object Exception occurred on update for $uri")
            else -> Unit // success!
        }
    }

    override fun onLocalContentUpdate(cause: String, requestAffinity: Map<*, *>) {
        BranchLogger.log("$logTag onLocalContentUpdate()")
        // cause must exactly match a BranchEvent constant name, or valueOf throws
        // IllegalArgumentException. The map cast is unchecked, so its entries are not verified
        // here.
        @Suppress("UNCHECKED_CAST")
        SearchProxy.requestStash.onResponse(BranchEvent.valueOf(cause), requestAffinity as Map<String, Number>)
    }

    fun sdkDoctor(callback: RequestCallback) {
        // This runs the doctor route through onRequest once the subscription provides the
        // callback.
        createSdkDoctorRequest().subscribe(callback)
    }

    fun onImpressionInfo(impressionInfo: EventTypes.ImpressionInfo.Entry) {
        // An empty entry is rejected before enqueue, so nothing is queued or sent for it.
        if (impressionInfo.isEmpty()) {
            BranchLogger.logError(LogCategory.ContentProviderRequests, "Empty ImpressionInfo \u2014 dropping it")
            return
        }
        enqueue {
            updateProvider(EventTypes.ImpressionInfo.uri(contextHelper),
                EventTypes.ImpressionInfo.converter.toValues(impressionInfo))
        }
    }

    override fun onLinkEvent(clickInfo: EventTypes.LinkEvents.LinkEvent) {
        // This mirrors onImpressionInfo: empty click data is logged as an error and never reaches
        // the provider.
        if (clickInfo.isEmpty()) {
            BranchLogger.logError(LogCategory.ContentProviderRequests, "Empty ClickInfo \u2014 dropping it")
            return
        }
        enqueue {
            updateProvider(EventTypes.LinkEvents.uri(contextHelper),
                EventTypes.LinkEvents.converter.toValues(clickInfo))
        }
    }

    override fun onAppEvent(impressions: EventTypes.AppEvents.AppEvent) {
        enqueue {
            updateProvider(EventTypes.AppEvents.uri(contextHelper),
                EventTypes.AppEvents.converter.toValues(impressions))
        }
    }

    override fun onResume() {
        enqueue {
            // Resume, start, activate and deactivate send an empty ContentValues, so the URI alone
            // carries the signal.
            updateProvider(EventTypes.Resume.uri(contextHelper))
        }
    }

    override fun onStart() {
        enqueue {
            updateProvider(EventTypes.Start.uri(contextHelper))
        }
    }

    fun activate() {
        enqueue {
            updateProvider(EventTypes.Activate.uri(contextHelper))
        }
    }

    fun deactivate() {
        enqueue {
            updateProvider(EventTypes.Deactivate.uri(contextHelper))
        }
    }

    override fun clearLocalDrawableCache() {
        // This runs synchronously on the caller's thread, outside the enqueue path, and touches
        // only the local cache.
        SearchProxy.drawableCache.clear()
    }

    // The status is converted to ContentValues inside the queued task, at run time rather than at
    // call time.
    private fun updateTrackingStatus(status: HistoricalTrackingStatus) {
        enqueue {
            val uri = EventTypes.Aggregate.uri(contextHelper)
            val obj = EventTypes.Aggregate.converter.toValues(status)
            updateProvider(uri, obj)
        }
    }

    override fun optIntoTracking() {
        enqueue {
            // updateTrackingStatus enqueues again, so the opt-in write needs two queued hops: this
            // task runs first and then schedules the actual provider update.
            updateTrackingStatus(HistoricalTrackingStatus(BranchConfig.TrackingStatus.OPTED_IN.value))
        }
    }

    override fun optOutOfTracking() {
        enqueue {
            // Opting out follows the same two-hop path, with the OPTED_OUT value.
            updateTrackingStatus(HistoricalTrackingStatus(BranchConfig.TrackingStatus.OPTED_OUT.value))
        }
    }
}
