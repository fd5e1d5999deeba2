/*
 * Implements the search API and the remote service surface by forwarding almost every call to one
 * ContentProviderRequests instance. init builds the collaborators in dependency order, sharing one
 * UserUnlockWatcher between the request delegate and the connection manager, and registers a
 * receiver that refreshes the user cache when managed profiles change. bindView hands views to
 * EntityTracker, whose callback turns impressions into strings and routes them back to the
 * delegate. The active flag is written and read only through ConnectionManager.
 */
package io.branch.search.internal.multiprocess

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import analytics.bridge.AppStoreRequest
import analytics.bridge.AutoSuggestRequest
import analytics.bridge.RequestCallback
import analytics.bridge.SearchRequest
import analytics.bridge.ZeroStateRequest
import io.branch.search.AnalyticsEvent
import io.branch.search.internal.AppLink
import io.branch.search.internal.BranchApp
import io.branch.search.internal.EventSnapshot
import io.branch.search.internal.EntityTracker
import io.branch.search.internal.cache.UserCache
import io.branch.search.internal.util.BranchScopes
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Forwards requests, link, lifecycle and tracking calls to ContentProviderRequests, view
 * impressions to EntityTracker, and the active flag to ConnectionManager.
 */
class SearchApiImpl internal constructor(
    private val guard: UserUnlockWatcher,
    private val contentProviderDelegate: ContentProviderRequests,
    private val impressionTracking: EntityTracker,
    private val lifecycleController: ConnectionManager
) : SearchApi, RemoteSearchService {

    companion object {
        /**
         * Builds the search implementation and its collaborators for [context].
         */
        fun init(context: Context): SearchApiImpl {
            // Built first because both the request delegate and the connection manager take it.
            val guard = UserUnlockWatcher(context, BranchScopes.appScope)
            // Every request, link, lifecycle and tracking call below forwards to this delegate, so
            // one instance is shared by this class and ConnectionManager.
            val delegate = ContentProviderRequests(context, guard)
            val impressions = EntityTracker()
            // Needs the delegate and tracker already built, and is itself passed to
            // ConnectionManager.
            val listener = LifecycleNotifier(delegate, impressions)
            // Receives the same delegate and guard references that were built above.
            val handler = ConnectionManager(context, delegate, guard, listener)
            // Listen for managed profiles being added or removed
            val receiver = ProfileChangeReceiver()
            // Both actions trigger the same refresh, because the receiver does not read which
            // action arrived.
            registerReceiver(context, receiver, IntentFilter().apply {
                addAction(Intent.ACTION_MANAGED_PROFILE_ADDED)
                addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED)
            })
            return SearchApiImpl(guard, delegate, impressions, handler)
        }

        private class ProfileChangeReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // launch returns at once, so onReceive does not wait for the refresh, and the
                // cache work runs in the app-wide scope.
                BranchScopes.appScope.launch {
                    // On a change in managed profiles we need to refresh the user cache.
                    UserCache.initAndGet(context).refresh()
                }
            }
        }

        private fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
            // From API 33 (TIRAMISU) the overload with a flag is used to register the receiver as
            // not exported, and older levels use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
        }
    }

    override fun onLocalContentUpdate(cause: String, requestAffinity: Map<*, *>) {
        contentProviderDelegate.onLocalContentUpdate(cause, requestAffinity)
    }

    override fun autoSuggestRequest(query: String): AutoSuggestRequest =
        contentProviderDelegate.autoSuggestRequest(query)

    override fun appStoreRequest(query: String): AppStoreRequest =
        contentProviderDelegate.appStoreRequest(query)

    override fun searchRequest(query: String): SearchRequest =
        contentProviderDelegate.searchRequest(query)

    override fun zeroStateRequest(): ZeroStateRequest =
        contentProviderDelegate.zeroStateRequest()

    override fun clearLocalDrawableCache() =
        contentProviderDelegate.clearLocalDrawableCache()

    override fun sdkDoctor(callback: RequestCallback) =
        contentProviderDelegate.sdkDoctor(callback)


    override fun onAppEvent(impressions: EventTypes.AppEvents.AppEvent) =
        contentProviderDelegate.onAppEvent(impressions)

    /**
     * Not part of the implemented interfaces; the tracker callback in bindView uses it to forward
     * an impression entry to the delegate.
     */
    fun onImpressions(impressionInfo: EventTypes.ImpressionInfo.Entry) =
        contentProviderDelegate.onImpressionInfo(impressionInfo)

    /**
     * The tracker gets the view and the optional snapshot, and its callback receives the collected
     * impressions. Each impression is turned into a string with toString, and that list is wrapped
     * in one Entry, so two impressions become one Entry holding two strings.
     */
    override fun bindView(view: View, entity: EventSnapshot?) {
        // On Impressions!
        return impressionTracking.track(view, entity) { onImpressions(EventTypes.ImpressionInfo.Entry(it.map { impression -> impression.toString() })) }
    }

    override fun onAppLink(app: BranchApp, name: String?, params: JSONObject?) =
        contentProviderDelegate.onAppLink(app, name, params)

    override fun onOfflineLink(link: AppLink, name: String?, params: JSONObject?) =
        contentProviderDelegate.onOfflineLink(link, name, params)

    override fun onLinkEvent(clickInfo: EventTypes.LinkEvents.LinkEvent) =
        contentProviderDelegate.onLinkEvent(clickInfo)

    override fun onStart() =
        contentProviderDelegate.onStart()

    override fun onResume() =
        contentProviderDelegate.onResume()

    override fun track(event: AnalyticsEvent) =
        contentProviderDelegate.track(event)

    override fun optOutOfTracking() =
        contentProviderDelegate.optOutOfTracking()

    override fun optIntoTracking() =
        contentProviderDelegate.optIntoTracking()

    /**
     * Mode, route, callback and params pass through unchanged, and how the mode picks a call
     * strategy is left to the delegate.
     */
    override fun onRequest(plannerStrategy: CallMode, contentProviderQuery: ProviderRoute<*>, branchNavigatorCallback: RequestCallback, params: Any?) =
        contentProviderDelegate.onRequest(plannerStrategy, contentProviderQuery, branchNavigatorCallback, params)

    /**
     * The active flag lives only in ConnectionManager; isActive reads it back from there.
     */
    override fun activate() =
        lifecycleController.setActive(true)

    /**
     * Writes false to the same ConnectionManager flag that activate sets and isActive reads.
     */
    override fun deactivate() =
        lifecycleController.setActive(false)

    override fun isActive(): Boolean =
        lifecycleController.isActive()
}
