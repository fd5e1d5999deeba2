package io.branch.search.internal.restore

import apiserver.ApiServer
import io.branch.search.internal.startLibrary
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * With the crash loop handler on, crashes within its hindsight make the next flush restore the
 * library: its databases, preference files and folders are deleted.
 */
@RunWith(RobolectricTestRunner::class)
class CrashLoopRestoreTest {

    @Test
    fun crashLoopDeletesTheLibrarysStorage() {
        val app = RuntimeEnvironment.getApplication()
        val server = ApiServer().start()
        val core = startLibrary(server)
        server.stop()
        val files = app.filesDir
        // The remote configuration a bundle brings turns the crash loop handler on.
        core.applyLink("{\"crash_loop_handler_enabled\":true,\"crash_loop_detection_cap\":2,\"crash_loop_hindsight\":60000}")
        val loopConfig = File(files, "bnc_persisted_crashes/loop_config.json")
        val buffer = File(files, "bnc_persisted_analytics_buffer")
        val prefs = File(app.applicationInfo.dataDir, "shared_prefs")
        // The initial package sync marks itself complete in a file written in the background.
        val syncComplete = File(prefs, "BNC_package_sync_manager.xml")
        val end = System.currentTimeMillis() + 10000
        while (!(loopConfig.exists() && buffer.exists() && syncComplete.exists()) && System.currentTimeMillis() < end) Thread.sleep(20)
        // Each crash the crash reporter sees is a tick of the loop data (the reporter then ends the process).
        runBlocking { repeat(2) { core.analyticsManager.onTimeTick(System.currentTimeMillis()) } }
        assertTrue(prefs.list()!!.any { it.contains("BNC_") })

        // The flush the scheduled query job runs.
        core.analyticsManager.flush()

        assertEquals(emptyList<String>(), prefs.list()!!.filter { it.contains("BNC_") })
        assertEquals(emptyList<String>(), files.list()!!.filter { it.contains("bnc") })
    }
}
