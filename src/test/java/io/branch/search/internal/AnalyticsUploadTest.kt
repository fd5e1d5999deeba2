package io.branch.search.internal

import io.branch.search.AnalyticsEvent
import io.branch.search.internal.transport.CryptoUtil
import io.branch.search.internal.transport.PayloadCodec
import io.branch.search.internal.util.BranchNavigatorHolder
import io.branch.search.internal.workflow.debugOptions.DebugUi
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * An event the app tracks is recorded in the search process, and when the app goes to the
 * background the analytics window is uploaded, encrypted, to the ApiServer, which can read the
 * event in it with the key and the IV the app sent.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsUploadTest {

    @Test
    fun trackedEventsAreUploadedWhenTheAppGoesToTheBackground() {
        val app = RuntimeEnvironment.getApplication()
        // A device creates the manifest's providers at process start; Robolectric creates them on first use.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val screen = Robolectric.buildActivity(DebugUi::class.java).setup()
        val server = BranchTestProcess.start(app)
        // What follows runs in the search process on a device (Robolectric runs one process).
        ShadowApplication.setProcessName(app.packageName + ":branch")
        BranchNavigatorHolder.getNavigatorClient()!!.track(AnalyticsEvent("test_event").apply { set("value", 1) })
        screen.pause().stop()
        // The process is reported in the background 700 ms after its last screen stops.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val upload = BranchTestProcess.await { server.lastReceived("/v1/analytics") }
        server.stop()
        // The transport sends the window deflated and AES-encrypted: whole 16-byte blocks.
        assertEquals("bncencv2", upload.headers.getFirst("Content-Encoding"))
        assertTrue(upload.body.isNotEmpty() && upload.body.size % 16 == 0)
        val key = BranchSearchCore.instance!!.logger.config.encryptionKey
        val sent = String(PayloadCodec.decompress(CryptoUtil.decrypt(upload.body, upload.headers.getFirst("X-Branch-IV"), key)))
        assertTrue(sent, sent.contains("\"test_event\""))
    }
}
