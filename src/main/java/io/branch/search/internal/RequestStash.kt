package io.branch.search.internal

import analytics.bridge.BestMatchClickHandler as BranchApiResponse
import analytics.bridge.ResultFactory
import analytics.bridge.Subscribable
import analytics.bridge.RequestCallback
import io.branch.search.ResultPushState
import io.branch.search.internal.logger.api.BranchLogger
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 *
 * This is the content manager which essentially
 *
 * (1) stashes requests so they can be run again. <br>
 * (2) runs stashed requests when content changes.
 *
 */
internal class RequestStash : RequestListener {

    companion object {}

    // the request stash, as a map of request class name and callback to tuples that encapsulate both the
    // [BranchRequest] and a weak reference to the callback to run when that request is executed
    private val stashedRequests: ConcurrentHashMap<String, Pair<Subscribable, WeakReference<RequestCallback>>> =
        ConcurrentHashMap()

    override fun onRequestStarted(request: Subscribable, callback: RequestCallback) {
        // A request that starts again leaves the stash; it returns only if it fails again.
        stashedRequests.remove(stashKey(request, callback))
        BranchLogger.logDebug("BranchRequestStash unregisterListener : current keys are " +
                stashedRequests.keys.toString())
    }

    override fun onResponse(event: BranchEvent, reqAffinity: Map<String, Number>) {
        BranchLogger.logDebug("BranchRequestStash onContentChange : $event")
        removeClearedEntries()
        // Each reqAffinity key is matched as a prefix of stash keys, which begin with the request
        // class's canonical name.
        reqAffinity.forEach { (stashKey, affinity) ->
            runStashedRequests2(stashKey,
                if (affinity.toInt() == 0) ResultPushState.HiPri(event.name) else ResultPushState.LowPri(event.name))
        }
    }

    private fun removeClearedEntries() {
        // Keeps only entries whose callback has not been garbage-collected.
        stashedRequests.forEach { (key, pair) ->
            if (pair.second.get() == null) {
                stashedRequests.remove(key, pair)
            }
        }
    }

    class PushStateCallback(
        private val callback: RequestCallback,
        private val state: ResultPushState
    ) : RequestCallback {

        override fun onResults(branchApiResponse: BranchApiResponse) {
            // Errors and cancellations pass through unchanged so the caller still sees the
            // failure; any other result becomes the push state.
            val status = branchApiResponse.status
            val re = if (status == null || status.isOther || status.wasCancelled()) {
                branchApiResponse
            } else {
                ResultFactory.of(branchApiResponse.results, RequestResult.PushState(state))
            }
            callback.onResults(re)
        }
    }

    /**
     * Executes the stashed requests whose key starts with [s].
     */
    private fun runStashedRequests2(s: String, state: ResultPushState) {
        BranchLogger.logDebug("BranchRequestStash runStashedRequests() for $s")
        removeClearedEntries()
        stashedRequests
            .toMutableMap()
            .filter { (key, _) -> key.startsWith("$s-") }
            .forEach { (_, pair) ->
                BranchLogger.logDebug("BranchRequestStash runStashedRequests() : ${pair.first}")
                // A callback collected since the cleanup yields null and the request is skipped.
                invokeCallback(pair.first, pair.second.get(), state)
            }
    }

    /**
     * Executes the [request] with a [PushStateCallback], if its callback is still alive.
     */
    private fun invokeCallback(request: Subscribable, callback: RequestCallback?, state: ResultPushState) {
        callback?.let {
            request.subscribe(PushStateCallback(it, state))
        }
    }

    /**
     * Stashes the [request] so that it can be executed again when content changes.
     * A later request of the same class with the same [callback] replaces the earlier one.
     */
    override fun onRequestFailed(request: Subscribable, callback: RequestCallback) {
        removeClearedEntries()
        // The same class and callback give the same key, so the newer request replaces the older
        // one.
        stashedRequests += stashKey(request, callback) to Pair(request, WeakReference(callback))
        BranchLogger.logDebug("BranchRequestStash Map keys are ${stashedRequests.keys}")
    }

    private fun stashKey(r: Subscribable, callback: RequestCallback): String {
        // The key has the form "<canonical class name>-<callback.toString()>". Anonymous and local
        // classes have no canonical name, so their keys begin with "null".
        return r.javaClass.canonicalName + "-" + callback
    }

}
