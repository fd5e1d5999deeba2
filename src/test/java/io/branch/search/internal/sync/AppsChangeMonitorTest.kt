/*
 * Builds an AppsChangeMonitor over Robolectric's shadow LauncherApps, with a Handler on the main
 * looper. It registers a callback that records only package-added and package-removed events. One
 * of each is fired through the shadow, and the main looper is drained before the recorded order is
 * checked. Every other callback method is empty, so calls to them leave the list unchanged.
 */
package io.branch.search.internal.sync

import android.content.pm.LauncherApps
import android.os.Handler
import android.os.Looper
import android.os.UserHandle
import io.branch.search.internal.ProfileHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Installing and removing a package reach the sync callback as package added and removed.
 */
@RunWith(RobolectricTestRunner::class)
class AppsChangeMonitorTest {

    @Test
    fun packageAddedAndRemovedReachTheCallback() {
        val context = RuntimeEnvironment.getApplication()
        val launcherApps = context.getSystemService(LauncherApps::class.java)!!
        // The Handler ties the monitor to the main looper, which the test drains by hand further
        // down.
        val monitor = AppsChangeMonitor(
            context, launcherApps, ShortcutConverter(), ProfileHelper.create(context),
            Handler(Looper.getMainLooper())
        )
        val events = mutableListOf<String>()
        monitor.setCallback(object : ShortcutProvider.Callback {
            override fun onPackagesAvailable(packages: Array<String>, user: UserHandle) {}
            override fun onPackagesAvailableReplacing(packages: Array<String>, user: UserHandle, added: Boolean) {}
            override fun onPackagesUnavailable(packages: Array<String>, user: UserHandle) {}
            override fun onPackagesUnavailableReplacing(packages: Array<String>, user: UserHandle, added: Boolean) {}
            override fun onPackageAdded(packageName: String, user: UserHandle) { events += "added $packageName" }
            override fun onPackageRemoved(packageName: String, user: UserHandle) { events += "removed $packageName" }
            override fun onPackageChanged(packageName: String, user: UserHandle) {}
            override fun onPackageUpdated(packageName: String, user: UserHandle) {}
            override fun onUserStopped(user: UserHandle) {}
            override fun onUserUnlocked(user: UserHandle) {}
            override fun onUserAdded(user: UserHandle) {}
            override fun onUserRemoved(user: UserHandle) {}
        })

        // The removed package was never added, yet its removal is still expected to reach the
        // callback.
        shadowOf(launcherApps).notifyPackageAdded("org.example.notes")
        shadowOf(launcherApps).notifyPackageRemoved("org.example.maps")
        // Idling runs whatever the two notifications queued on the main looper before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        // The list must match in order: the add first, then the remove.
        assertEquals(listOf("added org.example.notes", "removed org.example.maps"), events)
    }
}
