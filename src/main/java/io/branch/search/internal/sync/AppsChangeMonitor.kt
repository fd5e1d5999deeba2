/*
 * Relays system app, shortcut and work-profile events to a single ShortcutProvider.Callback, and
 * answers profile, shortcut and activity queries. setCallback stores the listener, then registers
 * a managed-profile broadcast receiver and a LauncherApps callback, both delivered on bgHandler;
 * start undoes all three. Each event passes from appsCallback or profileReceiver into a private
 * notify method. That method renames it into the callback's vocabulary and drops it when no
 * listener is set. Query results from LauncherApps are turned into ShortcutHome and AppHome lists
 * by the AppInfoMapper.
 */
package io.branch.search.internal.sync

import kotlinx.coroutines.runBlocking
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.Build
import android.os.Handler
import android.os.UserHandle
import io.branch.search.internal.ProfileHelper
import io.branch.search.internal.cache.UserCache

/**
 * Wrapper around all the callbacks for app changes and callbacks for profile changes
 */
internal class AppsChangeMonitor(
    private val context: Context,
    private val launcherApps: LauncherApps,
    private val adapter: AppInfoMapper,
    private val profiles: ProfileHelper.ProfileQuery,
    private val bgHandler: Handler,
) : ShortcutProvider {

    /**
     * Written on the caller's thread by setCallback and start, and read on bgHandler's thread when
     * events arrive, so writes must be visible across threads.
     */
    @Volatile
    private var listener: ShortcutProvider.Callback? = null

    /**
     * Every override only forwards to a notify method. Because it is registered with bgHandler,
     * these run on that handler's thread.
     */
    private val appsCallback = object : LauncherApps.Callback() {

        override fun onPackageAdded(packageName: String, user: UserHandle) {
            notifyPackageAdded(packageName, user)
        }

        override fun onPackageChanged(packageName: String, user: UserHandle) {
            notifyPackageChanged(packageName, user)
        }

        override fun onPackageRemoved(packageName: String, user: UserHandle) {
            notifyPackageRemoved(packageName, user)
        }

        override fun onPackagesAvailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) {
            notifyPackagesAvailable(packageNames, user, replacing)
        }

        override fun onPackagesSuspended(packageNames: Array<out String>, user: UserHandle) {
            notifyPackagesSuspended(packageNames, user)
        }

        override fun onPackagesUnavailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) {
            notifyPackagesUnavailable(packageNames, user, replacing)
        }

        override fun onPackagesUnsuspended(packageNames: Array<out String>, user: UserHandle) {
            notifyPackagesUnsuspended(packageNames, user)
        }

        override fun onShortcutsChanged(packageName: String, shortcutInfo: MutableList<ShortcutInfo>, user: UserHandle) {
            notifyShortcutsChanged(packageName, shortcutInfo, user)
        }
    }

    private val profileReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // runBlocking holds the bgHandler thread until the when block has finished
            // dispatching.
            runBlocking {
                when (intent.action) {
                    // On API 33 and above the typed getParcelableExtra is used; older releases use
                    // the untyped overload with the same key string as Intent.EXTRA_USER. A
                    // missing user extra yields null, and then no notification is sent.
                    Intent.ACTION_MANAGED_PROFILE_ADDED -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra(Intent.EXTRA_USER, UserHandle::class.java)?.let { notifyProfileAdded(it) }
                    } else {
                        intent.getParcelableExtra<UserHandle?>("android.intent.extra.USER")
                            ?.let { notifyProfileAdded(it) }
                    }

                    Intent.ACTION_MANAGED_PROFILE_REMOVED -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra(Intent.EXTRA_USER, UserHandle::class.java)?.let { notifyProfileRemoved(it) }
                    } else {
                        intent.getParcelableExtra<UserHandle?>("android.intent.extra.USER")
                            ?.let { notifyProfileRemoved(it) }
                    }

                    // Profile availability is reported to the listener as the user being unlocked,
                    // and unavailability as the user being stopped.
                    Intent.ACTION_MANAGED_PROFILE_AVAILABLE -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra(Intent.EXTRA_USER, UserHandle::class.java)?.let { notifyProfileAvailable(it) }
                    } else {
                        intent.getParcelableExtra<UserHandle?>("android.intent.extra.USER")
                            ?.let { notifyProfileAvailable(it) }
                    }

                    Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra(Intent.EXTRA_USER, UserHandle::class.java)?.let { notifyProfileUnavailable(it) }
                    } else {
                        intent.getParcelableExtra<UserHandle?>("android.intent.extra.USER")
                            ?.let { notifyProfileUnavailable(it) }
                    }

                }
            }
        }
    }

    override fun setCallback(cb: ShortcutProvider.Callback) {
        // A second call without start in between throws. The listener is stored before
        // registering, so events that arrive at once already find it.
        if (listener != null) throw IllegalStateException()
        listener = cb

        // Only API 33 and above has the overload with an export flag, used here to keep the
        // receiver not exported. Both branches pass a null permission and deliver onReceive on
        // bgHandler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                profileReceiver, IntentFilter().apply {
                    addAction(Intent.ACTION_MANAGED_PROFILE_ADDED)
                    addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED)
                    addAction(Intent.ACTION_MANAGED_PROFILE_AVAILABLE)
                    addAction(Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE)
                }, null, bgHandler, Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(
                profileReceiver, IntentFilter().apply {
                    addAction(Intent.ACTION_MANAGED_PROFILE_ADDED)
                    addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED)
                    addAction(Intent.ACTION_MANAGED_PROFILE_AVAILABLE)
                    addAction(Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE)
                }, null, bgHandler
            )
        }
        // The app-change callback is registered last, after the profile receiver.
        launcherApps.registerCallback(appsCallback, bgHandler)
    }

    /**
     * Reverses setCallback by unregistering both and clearing the listener, after which
     * setCallback may be called again. If the receiver was never registered, unregisterReceiver
     * throws IllegalArgumentException.
     */
    override fun start() {
        launcherApps.unregisterCallback(appsCallback)
        context.unregisterReceiver(profileReceiver)
        listener = null
    }

    private fun notifyProfileUnavailable(user: UserHandle) {
        listener?.onUserStopped(user)
    }

    private fun notifyProfileRemoved(user: UserHandle) {
        listener?.onUserRemoved(user)
    }

    private fun notifyPackageRemoved(
        packageName: String?,
        user: UserHandle?
    ) {
        listener?.onPackageRemoved(packageName, user)
    }

    private fun notifyProfileAvailable(user: UserHandle) {
        listener?.onUserUnlocked(user)
    }

    private fun notifyProfileAdded(user: UserHandle) {
        listener?.onUserAdded(user)
    }

    private fun notifyPackageChanged(
        packageName: String?,
        user: UserHandle?
    ) {
        listener?.onPackageChanged(packageName, user)
    }

    private fun notifyPackageAdded(
        packageName: String?,
        user: UserHandle?
    ) {
        listener?.onPackageAdded(packageName, user)
    }

    /**
     * Bulk availability changes keep their replacing flag and go to the Replacing callbacks.
     * Suspension changes below go to the plain onPackagesAvailable and onPackagesUnavailable
     * instead.
     */
    private fun notifyPackagesUnavailable(
        packageNames: Array<out String>?,
        user: UserHandle?,
        replacing: Boolean
    ) {
        listener?.onPackagesUnavailableReplacing(packageNames, user, replacing)
    }

    private fun notifyPackagesAvailable(
        packageNames: Array<out String>?,
        user: UserHandle?,
        replacing: Boolean
    ) {
        listener?.onPackagesAvailableReplacing(packageNames, user, replacing)
    }

    private fun notifyPackagesUnsuspended(
        packageNames: Array<out String>?,
        user: UserHandle?
    ) {
        listener?.onPackagesAvailable(packageNames, user)
    }

    private fun notifyPackagesSuspended(
        packageNames: Array<out String>?,
        user: UserHandle?
    ) {
        listener?.onPackagesUnavailable(packageNames, user)
    }

    /**
     * The shortcut list is not passed on; the listener learns only the package and user, through
     * onPackageUpdated.
     */
    private fun notifyShortcutsChanged(
        packageName: String?,
        list: MutableList<ShortcutInfo>,
        user: UserHandle?
    ) {
        listener?.onPackageUpdated(packageName, user)
    }

    /**
     * Returns the profile list from ProfileHelper.ProfileQuery unchanged.
     */
    override suspend fun loadAppShortcuts(): List<UserHandle> {
        return profiles.getProfiles()
    }

    /**
     * Reports whether this app holds shortcut host permission.
     */
    override suspend fun loadAppPinnedShortcuts(): Boolean {
        return launcherApps.hasShortcutHostPermission()
    }

    override suspend fun loadShortcuts(packageName: String, user: UserHandle): List<ShortcutHome> {
        // Shortcuts are not queried for a profile whose cached entry is in quiet mode
        val shortcuts = if (launcherApps.hasShortcutHostPermission() &&
            UserCache.initAndGet(context).findEntry(user)?.isQuietModeEnabled != true
        ) {
            // getShortcuts can throw SecurityException without host permission and
            // IllegalStateException for a locked or stopped user. Both become null, and orEmpty
            // then hands the mapper an empty list.
            try {
                val query = LauncherApps.ShortcutQuery().apply {
                    setQueryFlags(
                        //Static, dynamic and pinned shortcuts
                        LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or
                            LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or
                            LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
                    )
                    // Limits the query to the one requested package.
                    setPackage(packageName)
                }

                launcherApps.getShortcuts(query, user)
            } catch (e: SecurityException) {
                null
            } catch (e: IllegalStateException) {
                null
            }
        } else {
            null
        }
        return adapter.mapShortcuts(shortcuts.orEmpty())
    }

    override suspend fun loadPinnedShortcuts(pkg: String?, user: UserHandle): List<AppHome> {
        // A null pkg makes getActivityList return every launchable activity for that user.
        val activities = launcherApps.getActivityList(pkg, user)
        return adapter.mapActivities(activities)
    }
}
