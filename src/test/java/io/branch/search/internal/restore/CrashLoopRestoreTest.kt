package io.branch.search.internal.restore

import apiserver.ApiServer
import app.workflow.storage.WorkflowFileManager
import io.branch.search.internal.analytics.CrashLoopHandler
import io.branch.search.internal.startLibrary
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    @Test
    fun crashesAfterTheLoopDataIsTrimmedStillMakeALoop() {
        val files = WorkflowFileManager(RuntimeEnvironment.getApplication().filesDir, "loop_test")
        files.writeText("loop_config.json", "{\"handler_enabled\":true,\"detection_cap\":2,\"hindsight\":60000}")
        // 130 crashes of long ago and one now: the flush finds no loop and trims the file to 100 lines.
        files.writeText("loop_data_branch", "1000\n".repeat(130))
        var recovered = false
        val handler = CrashLoopHandler.Builder("branch")
            .setRecoveryHandler(object : RestoreHandler { override fun recover() { recovered = true } })
            .build(files)
        runBlocking { handler.onTimeTick(System.currentTimeMillis()) }
        handler.flush()
        val data = files.directory.resolve("loop_data_branch")
        val end = System.currentTimeMillis() + 10000
        while (data.readLines().size > 100 && System.currentTimeMillis() < end) Thread.sleep(20)
        assertFalse(recovered)

        // A second crash now makes two within the hindsight: a loop.
        runBlocking { handler.onTimeTick(System.currentTimeMillis()) }
        handler.flush()

        assertTrue(recovered)
    }
}
