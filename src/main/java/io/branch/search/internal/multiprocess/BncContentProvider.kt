/*
 * Serves SDK features to other processes through a ContentProvider. query turns a URI into a
 * doctor, app-store, autosuggest, zero-state or composite-search request and returns the result as
 * a Cursor. update turns an event URI into session, activation, analytics, impression or link
 * work. onCreate must run first, because it builds the context helper and both routers that every
 * later call uses. Each request waits for the SDK instance through delayScaled. If the instance
 * never arrives, query returns an error cursor and update throws RemoteException.
 */
package io.branch.search.internal.multiprocess

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.CancellationSignal
import android.os.RemoteException
import io.branch.search.AnalyticsEvent
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.RequestResult
import io.branch.search.internal.delayScaled
import io.branch.search.internal.cache.UserCache
import io.branch.search.internal.clusters.precompute.triggers.LocalContentReceiver
import io.branch.search.internal.health.StorageHealth
import io.branch.search.internal.interfaces.BranchSearchApi
import io.branch.search.internal.local.appUsage.AppUsageTracker
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.sync.SyncManager
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.util.Sequencer
import io.branch.search.internal.util.backgroundScope
import io.branch.search.internal.workflow.CancellationToken
import io.branch.search.internal.workflow.action.SsmlWorkflowAction
import io.branch.search.internal.workflow.toCancellationToken
import io.branch.search.internal.multiprocess.InitializationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * A [ContentProvider] enabling all of the main features for the SDK in a background process.
 */
internal class BncContentProvider : ContentProvider() {
    private val tag: String = BncContentProvider::class.simpleName!!
    /**
     * Shared across update calls, so that Resume, AppEvents, Start, Deactivate and Activate work
     * goes to one named Sequencer instead of a new coroutine each time.
     */
    private val dispatcher = Sequencer(BncContentProvider::class.simpleName!!)
    /**
     * The lateinit fields are assigned in onCreate; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var queryUriMatcher: UriRouter
    private lateinit var contextDelegate: AppContextHelper
    private lateinit var updateUriMatcher: UriRouter

    /**
     * Delegates with a null signal, so the overload below falls back to a fresh CancellationToken.
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? = query(uri, projection, selection, selectionArgs, sortOrder, null)

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
        signal: CancellationSignal?
    ): Cursor? {
        // An unmatched URI throws IllegalStateException from error(), which reaches the calling
        // process instead of producing a cursor.
        val matched = queryUriMatcher.route(uri)
            ?: error("Unknown content URI: $uri")
        // Zero-state and composite search return early until sync has completed. They get a
        // failure cursor with an empty header carrying EmptyResultException, and they never wait
        // for the SDK instance.
        if (matched is ProviderRoute.ZeroStateRoute || matched is ProviderRoute.CompositeSearchRoute) {
            if (!SyncManager.isSyncComplete(context!!)) {
                return CursorFactory.toCursor(
                    route = matched,
                    header = listOf(),
                    result = RequestResult.failure(EmptyResultException())
                )
            }
        }
        val tag = LogCategory.ContentProviderRequests
        BranchLogger.logLazy(tag) { "Got $uri while singleton is null ${BranchSearchCore.instance == null}" }
        val timer = BranchLogger.startTimer(tag)
        // runBlocking holds the calling binder thread until delayScaled finishes. runCatching maps
        // any thrown failure to null, so a timeout and an exception take the same branch.
        val sdk = runBlocking { runCatching { contextDelegate.delayScaled() }.getOrNull() }
        if (sdk == null) {
            val message = "Timed out trying to get Branch instance in Branch process, it probably wasn't initialized"
            BranchLogger.logError(tag, message)
            // Unlike update, query reports a missing SDK inside a cursor instead of throwing.
            return ProviderRoute.toErrorCursor(
                InitializationException("Branch Initialization failed", IllegalStateException(message))
            )
        }
        timer.lapAndRestart("Getting BranchSearch.getInstance()")
        // This session-status timeout is passed, together with the token, to every buildCursor
        // call below.
        val client = sdk.sessionStatus.content_provider_timeout
        // Cancellation from the caller is honoured only when a signal was supplied; otherwise the
        // token is never cancelled from outside.
        val token = signal?.toCancellationToken() ?: CancellationToken()
        val cursor = when (matched) {
            ProviderRoute.DoctorRoute -> buildCursor(matched, client, token) {
                val doctorRequest = ProviderRoute.DoctorRoute.parseDoctorRequest(uri)
                val ctx = sdk.context
                sdk.checkDoctor(ctx, doctorRequest, token)
            }
            ProviderRoute.AppStoreRoute -> buildCursor(matched, client, token) {
                val storeRequest = ProviderRoute.AppStoreRoute.parseQuery(uri)
                sdk.awaitAppStore(storeRequest, token)
            }
            ProviderRoute.AutosuggestRoute -> buildCursor(matched, client, token) {
                val parsed = ProviderRoute.AutosuggestRoute.parseQuery(uri)
                val runner = sdk.workflowProcessor.runner
                val ctx = sdk.defaultSearchContext()
                runner.runAutosuggest(ctx, parsed, token, it)
            }
            // Differs from the autosuggest branch only in turning an empty result list into
            // EmptyResultException. This matches the failure shape used before sync completes.
            ProviderRoute.ZeroStateRoute -> buildCursor(matched, client, token) { scope ->
                val req = ProviderRoute.ZeroStateRoute.parseState(uri)
                val runner = sdk.workflowProcessor.runner
                val ctx = sdk.defaultSearchContext()
                val results = runner.runAutosuggest(ctx, req, token, scope)
                if (results.isEmpty()) {
                    throw EmptyResultException()
                }
                results
            }
            // Composite search passes its results through as they are, so an empty list still
            // yields a normal cursor.
            ProviderRoute.CompositeSearchRoute -> buildCursor(matched, client, token) { scope ->
                val req = ProviderRoute.CompositeSearchRoute.parseRequest(uri)
                val runner = sdk.workflowProcessor.runner
                val ctx = sdk.defaultSearchContext()
                runner.runAutosuggest(ctx, req, token, scope)
            }
            else -> error("Unknown content URI: $uri")
        }
        // Records the time from obtaining the SDK to building the cursor, since the timer was
        // restarted after the instance lookup.
        timer.lap("Processing $uri")
        // Disk space is checked after every query that produced a cursor, and is skipped when the
        // provider has no context.
        context?.let { ctx ->
            StorageHealth.checkDiskSpace(ctx)
        }
        return cursor
    }

    /**
     * Inserts are not supported; every call returns null.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun onCreate(): Boolean {
        // The helper must exist before the routers, because both take their authority from it.
        contextDelegate = AppContextHelper(context!!)
        queryUriMatcher = UriRouter.ProviderRouter(contextDelegate.getSearchAuthority())
        updateUriMatcher = UriRouter.EventRouter(contextDelegate.getSearchAuthority())

        val contentReceiver = LocalContentReceiver()
        // A new LocalContentReceiver is registered each time onCreate runs, using the provider's
        // context.
        contentReceiver.register(context!!)

        return true
    }

    /**
     * Deletes are not supported and always report zero affected rows.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        val tag = LogCategory.ContentProviderRequests
        val timer = BranchLogger.startTimer(tag)
        // Same SDK wait as in query. Here a failure is raised as RemoteException, so the calling
        // process sees an exception instead of a count.
        val sdk = runBlocking { runCatching { contextDelegate.delayScaled() }.getOrNull() }
        if (sdk == null) {
            val message = "Timed out trying to get Branch instance in Branch process, it probably wasn't initialized"
            BranchLogger.logError(tag, message)
            throw RemoteException(message)
        }
        timer.lap("Getting BranchSearch")

        // A null route is only detected after the SDK wait. It then reaches the final branch and
        // throws IllegalArgumentException.
        val matched = updateUriMatcher.route(uri)

        when (matched) {
            EventTypes.Resume -> dispatcher.execute { sdk.pause() }
            EventTypes.AppEvents -> dispatcher.execute {
                // When the values do not decode, nothing runs and update still returns 1.
                EventTypes.AppEvents.converter.decode(values)?.let { clear ->
                    sdk.handleAppEvent(clear)
                }
            }
            // Impression and link events are launched on the background scope. The exception for
            // missing values is thrown inside the coroutine, after update has already returned 1.
            EventTypes.ImpressionInfo -> backgroundScope().launch {
                val impression = EventTypes.ImpressionInfo.converter.decode(values)
                if (impression == null) {
                    val e = IllegalStateException("No ContentValues provided")
                    sdk.logError("Record_Impression", e)
                    throw e
                }
                // BranchSearchApi is passed here as an object reference, alongside the impression
                // and the SDK instance.
                EventTypes.ImpressionEvents.record(impression, BranchSearchApi, sdk)
            }
            EventTypes.LinkEvents -> backgroundScope().launch {
                val linkEvent = EventTypes.LinkEvents.converter.decode(values)
                if (linkEvent == null) {
                    val e = IllegalStateException("No ContentValues provided")
                    sdk.logError("Record_Open", e)
                    throw e
                }
                EventTypes.LinkEvents.record(
                    linkEvent,
                    sdk.context,
                    sdk,
                    sdk.clickTracker,
                    sdk.localInterface,
                    sdk.analytics,
                    SsmlWorkflowAction,
                    AppUsageTracker,
                    UserCache.initAndGet(sdk.context)
                )
            }
            EventTypes.Start -> {
                dispatcher.execute {
                    sdk.startSession()
                }
            }
            // This is the mirror of Activate: it records activation_status false and stops
            // the activation tracker.
            EventTypes.Deactivate -> dispatcher.execute {
                val analytics = sdk.analytics
                val event = AnalyticsEvent("activation_status_changed_events")
                event.set("activation_status", false)
                // The timestamp is taken when the dispatched block runs, which may be later than
                // when update was called.
                event.set("timestamp", System.currentTimeMillis())
                analytics.track(event)
                sdk.serviceHub.activation.tracker.stopTracking()
            }
            EventTypes.Activate -> dispatcher.execute {
                val analytics = sdk.analytics
                val event = AnalyticsEvent("activation_status_changed_events")
                event.set("activation_status", true)
                event.set("timestamp", System.currentTimeMillis())
                analytics.track(event)
                sdk.serviceHub.activation.tracker.startTracking()
            }
            EventTypes.Track -> {
                // Track is decoded and recorded on the calling thread. It returns 0 when the
                // values do not decode or when recordEvent yields null.
                val event = EventTypes.Track.converter.decode(values)
                if (event?.let { sdk.recordEvent(it) } == null) {
                    return 0
                }
            }
            EventTypes.Aggregate -> {
                // Aggregate also runs synchronously. A decode failure is logged under the
                // provider's class-name tag, not the request category, and returns 0.
                EventTypes.Aggregate.converter.decode(values)?.let {
                    BranchSearchCore.addAggregate(it)
                } ?: run {
                    BranchLogger.logError(tag, "$uri didn't receive any ContentValues: $values")
                    return 0
                }
            }
            null -> throw IllegalArgumentException()
        }

        // For dispatched or launched events, 1 only means the work was handed off. A later failure
        // of that work does not change the returned count.
        return 1 // non-zero is successful
    }

    /**
     * No MIME type is reported for any URI.
     */
    override fun getType(uri: Uri): String? = null
}
