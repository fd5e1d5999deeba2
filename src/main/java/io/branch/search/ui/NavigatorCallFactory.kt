package io.branch.search.ui

import bridge.GroupDataRequest as BridgeRequest
import analytics.bridge.RequestCallback
import io.branch.search.internal.multiprocess.CallMode
import io.branch.search.internal.multiprocess.ProviderRoute
import io.branch.search.internal.util.BranchNavigatorHolder
import io.branch.search.internal.util.BranchScopes
import io.branch.search.internal.multiprocess.dispatchResult
import io.branch.search.internal.RequestResult
import io.branch.search.internal.multiprocess.IpcStateException as NavigatorException
import kotlinx.coroutines.launch

/**
 * Factory for [BranchNavigatorClient] api requests.
 */
internal object NavigatorCallFactory : (BridgeRequest, RequestCallback) -> Unit {
    /**
     * These are getters, not stored values, so each request sees the current scope and client.
     */
    private val appScope get() = BranchScopes.appScope
    private val navigatorClient get() = BranchNavigatorHolder.getNavigatorClient()

    override operator fun invoke(request: BridgeRequest, callback: RequestCallback) {
        // Copied to a local so the null check and the call use the same client even if the getter
        // changes.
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
                // The failure reply is sent from a coroutine, so the callback may run after invoke
                // has returned.
                dispatchResult(
                    Pair(
                        emptyList(),
                        RequestResult.fromThrowable(NavigatorException("BranchNavigatorClient must first be initialized"))
                    ),
                    callback
                )
            }
        }
    }
}
