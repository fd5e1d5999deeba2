/*
 * Starts fetching the service as soon as it is built, on a background coroutine in the app scope,
 * and logs an analytics event if the fetch returns null. Closing releases the connection, and
 * finalization also closes it, with a warning, if nothing did.
 */
package io.branch.search.internal.multiprocess

import android.util.Log
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.util.BranchScopes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * bind to the service.
 */
internal class ServiceConnectionOwner(
    private val connector: MultiProcessServiceConnection
) {

    companion object {

        val TAG: String = ServiceConnectionOwner::class.simpleName!!
    }

    init {
        BranchScopes.appScope.launch(Dispatchers.Default) {
            connector.fetchService() ?: AnalyticsLog.log(TAG, "Failed to bind to service")
        }
    }

    /**
     * close this service connection owner.
     */
    fun close() {
        connector.closeConnection()
    }

    fun isReleased(): Boolean = connector.isClosed

    fun finalize() {
        if (!isReleased()) {
            Log.w(TAG, "$TAG was not properly released")
            close()
        }
    }
}
