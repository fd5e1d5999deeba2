package io.branch.search.internal

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import apiserver.ApiServer
import io.branch.search.internal.retry.RetryStore
import io.branch.search.internal.retry.model.EntryState
import io.branch.search.internal.retry.model.RetryRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A click sent while the network is not usable fails; the retry store keeps it and, by the
 * remote configuration's retry policy, sends it over HTTP to the API server once it is.
 */
@RunWith(RobolectricTestRunner::class)
class RetrySenderTest {

    private fun idleUntil(millis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun failedClickIsKeptAndSentAgain() {
        val server = ApiServer().start()
        val core = startLibrary(server,
            ",\"retry_config\":{\"enabled\":true,\"retry_policies\":[{\"policy_type\":\"HIGH\",\"time_threshold\":0,\"delay\":300}]}")
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val validated = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        // Back in the foreground (the provider's Resume event), the library enables its retries.
        core.pause()

        val click = server.baseUrl() + "v1/click?pkg=org.example.notes"
        core.retryPolicy.scheduleClick(click)
        idleUntil(1000) { false }
        assertTrue(server.requests().isEmpty())

        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, validated)
        idleUntil(5000) { server.requests().isNotEmpty() }
        idleUntil(500) { false }
        core.retryPolicy.disable()
        server.stop()
        assertEquals(listOf("GET /v1/click?pkg=org.example.notes"), server.requests())
        val kept = RetryStore(RuntimeEnvironment.getApplication()).insertEvents(EntryState.SUCCESS).single() as RetryRecord.RetryEntry
        assertTrue(kept.failCount > 0)
    }
}
