/*
 * Sends group data requests to the navigator client as a single call on the group data route, and
 * the callback receives the reply. If no client is held, it reports a failure to the callback from
 * a coroutine in the app scope instead of throwing.
 */
package io.branch.search.ui

import bridge.GroupDataRequest
import analytics.bridge.RequestCallback
import io.branch.search.internal.multiprocess.CallMode
import io.branch.search.internal.multiprocess.ProviderRoute
import io.branch.search.internal.util.BranchNavigatorHolder
import io.branch.search.internal.util.BranchScopes
import io.branch.search.internal.multiprocess.dispatchResult
import io.branch.search.internal.RequestResult
import io.branch.search.internal.multiprocess.IpcStateException
import kotlinx.coroutines.launch

/**
 * Factory for [BranchNavigatorClient] api requests.
 */
internal object NavigatorCallFactory : (GroupDataRequest, RequestCallback) -> Unit {
    /**
     * Both are getters, so each read fetches the current scope and client rather than values
     * captured when the object was created.
     */
    private val appScope get() = BranchScopes.appScope
    private val navigatorClient get() = BranchNavigatorHolder.getNavigatorClient()

    override operator fun invoke(request: GroupDataRequest, callback: RequestCallback) {
        // Reading the client once into a local means the null check and the call use the same
        // instance, even if the holder changes between them.
        val navigatorClient = navigatorClient

        if (navigatorClient != null) {
            navigatorClient.onRequest(
                CallMode.SingleCall,
                ProviderRoute.GroupDataRoute,
                callback,
                request
            )
        } else {
            /**
             * Without a navigator client, reply with an empty list and a failure.
             */
            appScope.launch {
                // The reply pairs an empty item list with a failed result built from an
                // IpcStateException.
                dispatchResult(
                    Pair(
                        emptyList(),
                        RequestResult.fromThrowable(IpcStateException("BranchNavigatorClient must first be initialized"))
                    ),
                    callback
                )
            }
        }
    }
}
