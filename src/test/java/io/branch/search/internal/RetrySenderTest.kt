/*
 * Runs one offline click from start to end. BranchTestProcess.start brings the library up with a
 * HIGH retry policy (threshold 0, delay 300), and an app-store query yields the maps result. The
 * network's capabilities are then emptied, the result is opened, and the capabilities are
 * restored. Between steps the test polls the loopback server's request log while the main looper
 * runs. Once the click arrives, retries are turned off, the server stops, and the retry store's
 * record is read back.
 */
package io.branch.search.internal

import analytics.bridge.BestMatchClickHandler
import analytics.bridge.RequestCallback
import android.net.ConnectivityManager
import android.os.Looper
import io.branch.search.internal.retry.RetryStore
import io.branch.search.internal.retry.model.EntryState
import io.branch.search.internal.retry.model.RetryRecord
import io.branch.search.internal.util.BranchNavigatorHolder
import io.branch.search.ui.BranchContainer
import io.branch.search.ui.BranchEntity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * An app-store result opened while the network is not usable: its click reaches the search
 * process, whose retry store keeps it and, by the remote configuration's retry policy, sends it
 * over HTTP to the API server once the network is back.
 */
@RunWith(RobolectricTestRunner::class)
class RetrySenderTest {

    /**
     * Runs the main looper every 20 ms until done is true or millis pass. Unlike
     * BranchTestProcess.await it never throws, so with done = { false } it just waits out the full
     * span.
     */
    private fun idleUntil(millis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun clickWhileOfflineIsKeptAndSentAgain() {
        val app = RuntimeEnvironment.getApplication()
        val server = BranchTestProcess.start(app,
            ",\"retry_config\":{\"enabled\":true,\"retry_policies\":[{\"policy_type\":\"HIGH\",\"time_threshold\":0,\"delay\":300}]}")
        // Back in the foreground (the provider's Resume event), the library enables its retries.
        BranchSearchCore.instance!!.pause()
        var answer: BestMatchClickHandler? = null
        BranchNavigatorHolder.getNavigatorClient()!!.appStoreRequest("maps").subscribe(object : RequestCallback {
            override fun onResults(result2: BestMatchClickHandler) { answer = result2 }
        })
        // The answer is flattened across its containers, and single() fails unless exactly one
        // AppStore entity matches "maps".
        val maps = (BranchTestProcess.await { answer }.results as List<*>)
            .flatMap { (it as BranchContainer).content }.single() as BranchEntity.AppStore
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Keeps the validated capabilities that startLibrary set, so they can be put back later. A
        // fresh ShadowNetworkCapabilities has neither INTERNET nor VALIDATED.
        val validated = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())

        // This is a lambda, so each call reads the server's current request list.
        val clicks = { server.requests().filter { it.startsWith("GET /v1/click?") } }
        maps.open(app)
        // A whole second with no click request shows that the click is held rather than sent.
        idleUntil(1000) { false }
        assertTrue(clicks().isEmpty())

        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, validated)
        idleUntil(5000) { clicks().isNotEmpty() }
        // This gives work started by the delivered click more looper time before retries are
        // turned off and the store is read.
        idleUntil(500) { false }
        BranchSearchCore.instance!!.retryPolicy.disable()
        server.stop()
        // The request line itself is the failure message, so a mismatch shows what was sent.
        assertTrue(clicks().single(), clicks().single().startsWith("GET /v1/click?pkg=org.example.maps&request_id="))
        val kept = RetryStore(app).insertEvents(EntryState.SUCCESS).single() as RetryRecord.RetryEntry
        // A positive fail count shows the record went through at least one failed attempt before
        // it ended in SUCCESS.
        assertTrue(kept.failCount > 0)
    }
}
