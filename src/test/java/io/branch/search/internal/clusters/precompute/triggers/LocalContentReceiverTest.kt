package io.branch.search.internal.clusters.precompute.triggers

import analytics.bridge.BestMatchClickHandler
import analytics.bridge.RequestCallback
import android.content.Intent
import io.branch.search.ResultPushState
import io.branch.search.internal.BranchTestProcess
import io.branch.search.internal.RequestResult
import io.branch.search.internal.multiprocess.SearchProxy
import io.branch.search.internal.util.BranchNavigatorHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A local content change broadcast reruns the stashed requests that its affinity names, and their
 * callbacks get the results with the push state of the change (affinity 0: high priority).
 */
@RunWith(RobolectricTestRunner::class)
class LocalContentReceiverTest {

    @Test
    fun contentChangeRerunsTheStashedRequest() {
        val app = RuntimeEnvironment.getApplication()
        val server = BranchTestProcess.start(app)
        var answer: BestMatchClickHandler? = null
        val callback = object : RequestCallback {
            override fun onResults(result2: BestMatchClickHandler) { answer = result2 }
        }
        // The request's runner stashes a failed request (nothing in this tree does).
        val request = BranchNavigatorHolder.getNavigatorClient()!!.autoSuggestRequest("m")
        SearchProxy.requestStash.onRequestFailed(request, callback)

        app.sendBroadcast(Intent("branch_local_content_change")
            .putExtra("cause", "ON_PACKAGE_INSTALLED")
            .putExtra("request_affinity", hashMapOf(request.javaClass.canonicalName to 0)))
        BranchTestProcess.await { answer }
        server.stop()
        assertEquals(ResultPushState.HiPri("ON_PACKAGE_INSTALLED"),
            (answer!!.status as RequestResult.PushState).resultPushState)
    }
}
