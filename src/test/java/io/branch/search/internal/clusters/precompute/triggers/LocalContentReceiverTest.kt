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
import java.util.concurrent.CopyOnWriteArrayList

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
        val answers = CopyOnWriteArrayList<BestMatchClickHandler>()
        val callback = object : RequestCallback {
            override fun onResults(result2: BestMatchClickHandler) { answers.add(result2) }
        }
        // The request's runner stashes a failed request (nothing in this tree does).
        val request = BranchNavigatorHolder.getNavigatorClient()!!.autoSuggestRequest("m")
        SearchProxy.requestStash.onRequestFailed(request, callback)

        app.sendBroadcast(Intent("branch_local_content_change")
            .putExtra("cause", "ON_PACKAGE_INSTALLED")
            .putExtra("request_affinity", hashMapOf(request.javaClass.canonicalName to 0)))
        // In one JVM the broadcast can reach two receivers, the main process's and the search
        // provider's once it is created (on a device it lives in the :branch process); their two
        // reruns race and one may end Rejected, so the test waits for the answer with a push state.
        val answer = BranchTestProcess.await { answers.firstOrNull { it.status is RequestResult.PushState } }
        server.stop()
        assertEquals(ResultPushState.HiPri("ON_PACKAGE_INSTALLED"),
            (answer.status as RequestResult.PushState).resultPushState)
    }
}
