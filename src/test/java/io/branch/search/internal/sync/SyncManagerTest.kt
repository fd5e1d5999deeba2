/*
 * Starts the library and stops the server. It registers one launchable activity with the shadow
 * LauncherApps and announces its package as added, then polls the library's store until the
 * package is listed. It then announces the removal and polls until the list is empty. Each poll in
 * storeUntil first idles the library's background looper so that queued sync work runs, and then
 * reads the store on a separate worker thread.
 */
package io.branch.search.internal.sync

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.os.Process
import apiserver.ApiServer
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.startLibrary
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Installing and removing an app reach the library's store through the sync: the store lists the
 * package as installed, then no more.
 */
@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {

    /**
     * One worker thread serves every store read, so reads never run on the main thread.
     */
    private val reader = Executors.newSingleThreadExecutor()

    /** The installed packages the store lists, once [done] holds for them (or 10 s have passed). */
    private fun storeUntil(core: BranchSearchCore, done: (List<String>) -> Boolean): List<String> {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            // Runs the sync work queued on the library's background looper before each read.
            shadowOf(core.backgroundThread.looper).idle()
            // Room refuses the main thread, as the library's own callers never use it.
            val names = reader.submit<List<String>> { core.engine.cache!!.localPackages.map { it.packageName } }.get()
            // On timeout the last list read is returned rather than an error, so a failed
            // assertion shows what the store held.
            if (done(names) || System.currentTimeMillis() > end) return names
            Thread.sleep(20)
        }
    }

    @Test
    fun installAndRemoveReachTheStore() {
        val app = RuntimeEnvironment.getApplication()
        val server = ApiServer().start()
        val core = startLibrary(server)
        server.stop()
        val launcherApps = app.getSystemService(LauncherApps::class.java)!!
        val info = ActivityInfo().apply {
            packageName = "org.example.notes"; name = "org.example.notes.Main"; nonLocalizedLabel = "Quick Notes"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.notes" }
        }
        // LauncherActivityInfo is built by reflection from the ActivityInfo above, wrapped with
        // incremental state and this profile's user handle.
        val launcher = ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java,
            ClassParameter.from(Context::class.java, app),
            ClassParameter.from(LauncherActivityInfoInternal::class.java,
                LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle())))
        // The activity is registered before the add notification, so the sync can find a
        // launchable activity for the package when it runs.
        shadowOf(launcherApps).addActivity(Process.myUserHandle(), launcher)
        shadowOf(launcherApps).notifyPackageAdded("org.example.notes")
        assertEquals(listOf("org.example.notes"), storeUntil(core) { it.isNotEmpty() })

        // The store must drop the package, so the poll waits for an empty list.
        shadowOf(launcherApps).notifyPackageRemoved("org.example.notes")
        assertEquals(emptyList<String>(), storeUntil(core) { it.isEmpty() })
    }
}
