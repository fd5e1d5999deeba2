/*
 * Keeps a set of sync adapters up to date with the users, packages and shortcuts that a
 * ShortcutProvider reports. Provider callbacks and locale-change broadcasts become lazy jobs on
 * one unlimited channel, and a single consumer coroutine started in init joins them in the order
 * they were queued, so queued jobs run one at a time while each job calls its adapters
 * concurrently. Every adapter is wrapped so that its failures are logged and do not stop the
 * others. Construction also queues an initial sync that resyncs all profiles, notifies adapters
 * and records completion in shared preferences; close() unregisters the receiver and closes the
 * channel.
 */
package io.branch.search.internal.sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.UserHandle
import android.os.UserManager
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.util.ActionLimiter
import io.branch.search.internal.util.SharedPrefs
import io.branch.search.internal.util.SharedPrefs.PrefsFile
import io.objectbox.exception.DbFullException
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Constructing an instance starts work at once: init registers a provider callback and a broadcast
 * receiver and queues the initial sync, and close() is what undoes those registrations.
 */
internal class SyncManager(
    private val context: Context,
    /**
     * Library scope that all sync work is launched in.
     */
    private val scope: CoroutineScope,
    private val loader: ShortcutProvider,
    _syncAdapters: List<SyncAdapter>,
    internal val userManager: UserManager,
    private val localUserManager: UserSyncStore,
    private val localShortcutPermissionManager: LauncherPrefs,
) {

    /**
     * All dispatch below goes through these wrappers, so an exception from one adapter is logged
     * instead of cancelling the surrounding coroutineScope and its sibling adapters.
     */
    private val syncAdapters = _syncAdapters.map { PermissionAwareSyncAdapter(it) }
    /**
     * With unlimited capacity, trySend fails only after close() has closed the channel; a lazy job
     * created after that is never joined and so never starts.
     */
    private val events = Channel<Job>(Channel.UNLIMITED)

    // Jobs are created lazily and queued; the consumer started in init joins them one after another.
    private fun launchInScope(scope: CoroutineScope, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit) {
        // The job belongs to the given scope and is cancelled with it, but it only starts when the
        // consumer joins it.
        events.trySend(scope.launch(context, CoroutineStart.LAZY, block))
    }

    // Runs the block for every adapter concurrently and waits until all of them are done.
    private suspend inline fun List<SyncAdapter>.dispatchAll(crossinline block: suspend (SyncAdapter) -> Unit) = coroutineScope {
        forEach { adapter -> launch { block(adapter) } }
    }

    /**
     * Every provider callback is mapped to a queued job on the IO dispatcher, so no sync work runs
     * on the thread the callback arrives on.
     */
    private val loaderListener = object : ShortcutProvider.Callback {
        override fun onUserAdded(user: UserHandle): Unit = launchInScope(scope, Dispatchers.IO) { syncProfile(user) }
        // The serial is looked up when the queued job runs, not when the callback fires;
        // removeProfile then drops it from the adapters and the user store.
        override fun onUserRemoved(user: UserHandle): Unit = launchInScope(scope, Dispatchers.IO) { removeProfile(userManager.getSerialNumberForUser(user)) }

        override fun onUserUnlocked(user: UserHandle): Unit = launchInScope(scope, Dispatchers.IO) { syncPackagesForUser(user) }
        // A stopped user only reaches the adapters' onUserRemoved; its serial stays in the user
        // store.
        override fun onUserStopped(user: UserHandle): Unit = launchInScope(scope, Dispatchers.IO) { clearProfile(user) }

        override fun onPackageAdded(pkg: String, user: UserHandle) = launchInScope(scope, Dispatchers.IO) { addPackage(pkg, user) }
        override fun onPackageRemoved(pkg: String, user: UserHandle) = launchInScope(scope, Dispatchers.IO) { removePackage(pkg, user) }
        override fun onPackageChanged(pkg: String, user: UserHandle) = launchInScope(scope, Dispatchers.IO) { updatePackage(pkg, user) }
        // dispatchShortcutsChanged hands its work to runSync, so this queued job ends once the
        // work is handed off, not when the shortcuts have been reloaded.
        override fun onPackageUpdated(pkg: String, user: UserHandle) = launchInScope(scope, Dispatchers.IO) { dispatchShortcutsChanged(pkg, user) }

        // Qualified with this@SyncManager so the call names the manager's three-argument method
        // rather than the listener's own callback of the same name.
        override fun onPackagesAvailableReplacing(pkgs: Array<out String>, user: UserHandle, replacing: Boolean) = launchInScope(scope, Dispatchers.IO) { this@SyncManager.onPackagesAvailable(pkgs, user, replacing) }
        override fun onPackagesUnavailableReplacing(pkgs: Array<out String>, user: UserHandle, replacing: Boolean) = launchInScope(scope, Dispatchers.IO) { this@SyncManager.onPackagesUnavailable(pkgs, user, replacing) }
        override fun onPackagesAvailable(pkgs: Array<out String>, user: UserHandle) = launchInScope(scope, Dispatchers.IO) { onPackagesUnsuspended(pkgs, user) }

        override fun onPackagesUnavailable(pkgs: Array<out String>, user: UserHandle) = launchInScope(scope, Dispatchers.IO) { onPackagesSuspended(pkgs, user) }
    }

    // Serial limiters keyed by package & user, kept until close().
    private val serialLocks = mutableMapOf<Pair<String, UserHandle>, ActionLimiter>()
    /**
     * Returns the single limiter for a (package, user) pair, creating it with a 3000 ms interval
     * on first use.
     */
    fun getSerialLock(key: Pair<String, UserHandle>) = synchronized(serialLocks) {
        // synchronized so that two limiters never exist for the same key at the same time
        serialLocks.getOrPut(key) { ActionLimiter.createLimiter(scope = scope, intervalMillis = 3000L) }
    }

    /**
     * Runs [block] serially per package & user, so work for the same package never interleaves.
     */
    fun runSync(pkg: String, user: UserHandle, block: suspend CoroutineScope.() -> Unit) {
        // The limiter gets a lambda that launches block as a new coroutine in the library scope;
        // runSync does not suspend and does not wait for block.
        getSerialLock(pkg to user).execute { scope.launch { block() } }
    }

    fun close() {
        loader.start()
        // unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
        // registered, so a second close() throws here.
        context.unregisterReceiver(localeReceiver)
        synchronized(serialLocks) { serialLocks.clear() }
        // The consumer's for loop still joins jobs already in the channel, then ends.
        events.close(null)
    }

    fun setShortcutPermission(value: Boolean) { localShortcutPermissionManager.hadShortcutPermission = value }
    fun hasShortcutPermission(): Boolean = localShortcutPermissionManager.hadShortcutPermission

    /**
     * Reached from onUserUnlocked; ListenerSyncAdapter forwards onUserAdded as the listener's
     * onProfileAdded(user).
     */
    internal suspend fun syncPackagesForUser(handle: UserHandle) = syncAdapters.dispatchAll { it.onUserAdded(handle) }

    fun refreshShortcutPermission() {
        // Checked on the caller's thread before anything is queued, so a call made during the
        // initial sync is dropped, not deferred.
        if (initialSyncing) return // ignore until the initial sync is done
        launchInScope(scope, Dispatchers.IO) {
            // The loader result is compared with == true and == false, so null matches neither
            // branch. Example: loader true, stored false stores true and resyncs all profiles;
            // loader true, stored true calls the loader again in the else branch and changes
            // nothing.
            if (loader.loadAppPinnedShortcuts() == true && hasShortcutPermission() == false) {
                setShortcutPermission(true)
                syncAllProfiles()
            } else if (loader.loadAppPinnedShortcuts() == false && hasShortcutPermission() == true) {
                setShortcutPermission(false)
                syncAllProfiles()
            }
        }
    }

    suspend fun syncProfile(userHandle: UserHandle) {
        val serial = userManager.getSerialNumberForUser(userHandle)
        // The serial is stored before any loading, so syncAllProfiles can prune it later even if
        // this sync fails part way.
        localUserManager.addUser(serial)

        // null is passed as the package. Example: pinned entries from packages a, a and b lead to
        // loadShortcuts for a and then b; an empty pinned list leaves allShortcuts empty.
        var pinned = loader.loadPinnedShortcuts(null, userHandle)
        val allShortcuts = mutableListOf<ShortcutHome>()
        // Shortcuts are loaded once for each distinct package among the pinned entries and
        // concatenated into one list for the adapters.
        for (packageName in pinned.map { it.packageName }.distinct()) {
            val sh = loader.loadShortcuts(packageName, userHandle)
            allShortcuts.addAll(sh)
        }

        syncAdapters.dispatchAll { it.onProfileAdded(userHandle, pinned, allShortcuts) }
    }

    /**
     * ListenerSyncAdapter turns onUserRemoved into the listener's onProfileRemoved(user).
     */
    suspend fun clearProfile(handle: UserHandle) = syncAdapters.dispatchAll { it.onUserRemoved(handle) }
    suspend fun refreshProfile(handle: UserHandle) = syncProfile(handle)
    /**
     * Prunes first, then resyncs. Example: stored serials 0 and 10 with the loader returning only
     * the handle for serial 0 calls removeProfile(10), then syncProfile for that handle; profiles
     * are handled one after another.
     */
    suspend fun syncAllProfiles() {
        val appShortcuts = loader.loadAppShortcuts()
        val currentSerials = appShortcuts.map { userManager.getSerialNumberForUser(it) }
        localUserManager.getUsers().filter { it !in currentSerials }.forEach { removeProfile(it) }
        appShortcuts.forEach { refreshProfile(it) }
    }

    /**
     * Unlike syncAllProfiles, stored serials that no longer appear are kept; this is what a locale
     * change runs.
     */
    suspend fun syncEachProfile() = loader.loadAppShortcuts().forEach { syncProfile(it) }
    suspend fun removeProfile(serial: Long) {
        // Adapters run before the store entry goes; because the wrappers swallow adapter errors,
        // removeUser still runs when an adapter fails.
        syncAdapters.dispatchAll { it.onProfileRemoved(serial) }
        localUserManager.removeUser(serial)
    }

    /**
     * Only updates shortcuts... the result of another app updating its shortcuts
     */
    suspend fun dispatchShortcutsChanged(pkg: String, user: UserHandle) = runSync(pkg, user) {
        // Adapters get the loaded list one after another through forEach, not concurrently through
        // dispatchAll.
        loader.loadShortcuts(pkg, user).let { syncAdapters.forEach { adapter -> adapter.onShortcutsChanged(pkg, user, it) } }
    }

    /**
     * Loads the package's shortcuts and hands them to every adapter.
     */
    suspend fun addPackage(pkg: String, user: UserHandle) {
        // Both lists are loaded before any adapter is called, so all adapters receive the same
        // list objects.
        val pinnedShortcuts = loader.loadPinnedShortcuts(pkg, user)
        val allShortcuts = loader.loadShortcuts(pkg, user)
        syncAdapters.dispatchAll { it.onPackageAdded(pkg, user, pinnedShortcuts, allShortcuts) }
    }

    /**
     * Loads exactly what addPackage loads and differs only in dispatching onPackageChanged.
     */
    suspend fun updatePackage(pkg: String, user: UserHandle) {
        val pinnedShortcuts = loader.loadPinnedShortcuts(pkg, user)
        val allShortcuts = loader.loadShortcuts(pkg, user)
        syncAdapters.dispatchAll { it.onPackageChanged(pkg, user, pinnedShortcuts, allShortcuts) }
    }

    /**
     * Nothing is loaded; adapters receive only the package name and user.
     */
    suspend fun removePackage(pkg: String, user: UserHandle) = syncAdapters.dispatchAll { it.onPackageRemoved(pkg, user) }

    internal suspend fun onPackagesAvailable(pkgs: Array<out String>, user: UserHandle, replacing: Boolean) {
    }

    internal suspend fun onPackagesUnavailable(pkgs: Array<out String>, user: UserHandle, replacing: Boolean) {
    }

    internal suspend fun onPackagesSuspended(pkgs: Array<out String>, user: UserHandle) {
    }

    internal suspend fun onPackagesUnsuspended(pkgs: Array<out String>, user: UserHandle) {
    }

    private val localeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // init registers only ACTION_LOCALE_CHANGED; any other action is ignored, and the
                // resync is queued like provider events.
                Intent.ACTION_LOCALE_CHANGED -> launchInScope(scope, Dispatchers.IO) { syncEachProfile() }
            }
        }
    }

    /**
     * ListenerSyncAdapter adapts this interface; the methods without bodies must be implemented,
     * the rest default to doing nothing.
     */
    interface SyncEventListener {
        fun onPackageAdded(pkg: String, user: UserHandle, activities: List<AppHome>)
        fun onPackageAdded(pkg: String, user: UserHandle, pinnedShortcuts: List<AppHome>, shortcuts: List<ShortcutHome>)
        fun onPackageChanged(pkg: String, user: UserHandle, activities: List<AppHome>)
        fun onPackageChanged(pkg: String, user: UserHandle, pinnedShortcuts: List<AppHome>, shortcuts: List<ShortcutHome>)
        fun onProfileAdded(user: UserHandle)
        fun onProfileAdded(user: UserHandle, shortcuts: List<AppHome>)
        fun onProfileAdded(user: UserHandle, pinnedShortcuts: List<AppHome>, shortcuts: List<ShortcutHome>)
        fun onProfileRemoved(user: UserHandle)
        // The listener's own callback for a user that onProfileAdded(user) reports.
        fun onProfileUpdated(user: UserHandle)
        fun onProfileRemoved(serial: Long) {}
        fun onPackageRemoved(pkg: String, user: UserHandle) {}
        fun onShortcutsChanged(pkg: String, user: UserHandle, shortcuts: List<ShortcutHome>) {}
        fun onInitialSyncCompleted() {}
    }

    /**
     * Implementers must provide the three methods without bodies; every other callback defaults to
     * a no-op.
     */
    interface SyncAdapter {
        suspend fun onPackageAdded(pkg: String, user: UserHandle, pinnedShortcuts: List<AppHome>, shortcuts: List<ShortcutHome>)

        suspend fun onUserAdded(user: UserHandle) {}
        suspend fun onPackageAdded(pkg: String, user: UserHandle, activities: List<AppHome>) {}

        suspend fun onPackageChanged(pkg: String, user: UserHandle, pinnedShortcuts: List<AppHome>, shortcuts: List<ShortcutHome>)

        suspend fun onPackageChanged(pkg: String, user: UserHandle, activities: List<AppHome>) {}

        suspend fun onProfileAdded(user: UserHandle, pinnedShortcuts: List<AppHome>, shortcuts: List<ShortcutHome>)

        suspend fun onProfileAdded(user: UserHandle, shortcuts: List<AppHome>) {}

        suspend fun onUserRemoved(user: UserHandle) {}
        suspend fun onProfileRemoved(serial: Long) {}
        suspend fun onPackageRemoved(pkg: String, user: UserHandle) {}

        suspend fun onShortcutsChanged(pkg: String, user: UserHandle, shortcuts: List<ShortcutHome>) {}

        suspend fun onInitialSyncCompleted() {}
    }

    /**
     * User-level calls are renamed on the way: onUserAdded becomes onProfileAdded(user) and
     * onUserRemoved becomes onProfileRemoved(user), while onProfileRemoved(serial) keeps the
     * serial form.
     */
    class ListenerSyncAdapter(private val adapter: SyncEventListener) : SyncAdapter {
        override suspend fun onUserAdded(user: UserHandle) = adapter.onProfileAdded(user)
        override suspend fun onUserRemoved(user: UserHandle) {
            adapter.onProfileRemoved(user)
        }

        override suspend fun onProfileRemoved(serial: Long) = adapter.onProfileRemoved(serial)
        override suspend fun onInitialSyncCompleted() = adapter.onInitialSyncCompleted()
        override suspend fun onProfileAdded(user: UserHandle, pinnedShortcuts: List<AppHome>, shortcuts: List<ShortcutHome>) = adapter.onProfileAdded(user, pinnedShortcuts, shortcuts)
        override suspend fun onProfileAdded(user: UserHandle, shortcuts: List<AppHome>) = adapter.onProfileAdded(user, shortcuts)

        override suspend fun onPackageAdded(pkg: String, user: UserHandle, pinnedShortcuts: List<AppHome>, shortcuts: List<ShortcutHome>) {
            adapter.onPackageAdded(pkg, user, pinnedShortcuts, shortcuts)
        }

        override suspend fun onPackageAdded(pkg: String, user: UserHandle, activities: List<AppHome>) {
            adapter.onPackageAdded(pkg, user, activities)
        }

        override suspend fun onPackageChanged(pkg: String, user: UserHandle, pinnedShortcuts: List<AppHome>, shortcuts: List<ShortcutHome>) {
            adapter.onPackageChanged(pkg, user, pinnedShortcuts, shortcuts)
        }

        override suspend fun onPackageChanged(pkg: String, user: UserHandle, activities: List<AppHome>) {
            adapter.onPackageChanged(pkg, user, activities)
        }

        override suspend fun onShortcutsChanged(pkg: String, user: UserHandle, shortcuts: List<ShortcutHome>) {
            adapter.onShortcutsChanged(pkg, user, shortcuts)
        }

        override suspend fun onPackageRemoved(pkg: String, user: UserHandle) {
            adapter.onPackageRemoved(pkg, user)
        }
    }

    companion object {
        /**
         * True once all packages, shortcuts etc. have been fully synced at least once.
         */
        fun isSyncComplete(context: Context) = SharedPrefs.getPrefs(
            context, PrefsFile.package_sync_manager
        ).getBoolean("sync_complete", false)

        /**
         * apply() writes to disk asynchronously; the shown code only ever writes true, so once set
         * the flag stays set.
         */
        private fun markSyncComplete(context: Context) = SharedPrefs.getPrefs(context, PrefsFile.package_sync_manager)
            .edit()
            .putBoolean("sync_complete", true)
            .apply()
    }

    /**
     * True until the initial sync has finished.
     */
    @Volatile
    private var initialSyncing = true
    private val lock = ReentrantLock()
    private val condition = lock.newCondition()
    @Volatile
    private var started = true

    /**
     * The consumer starts before anything is queued, and setCallback comes before the initial sync
     * is queued, so provider events arriving in between are joined ahead of it.
     */
    init {
        scope.launch(Dispatchers.IO) {
            for (job in events) {
                try {
                    // join() is also what starts each lazy job; anything it throws is printed and
                    // the loop goes on to the next job.
                    job.join()
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }
        loader.setCallback(loaderListener)

        // API 33 and up accept an export flag, so the receiver is registered as not exported
        // there; older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(localeReceiver,
                IntentFilter().apply {
                    addAction(Intent.ACTION_LOCALE_CHANGED)
                },
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(localeReceiver,
                IntentFilter().apply {
                    addAction(Intent.ACTION_LOCALE_CHANGED)
                }
            )
        }

        // A failure anywhere, including in the loader during syncAllProfiles, skips
        // onInitialSyncCompleted and the preference write and is only logged.
        launchInScope(scope, Dispatchers.IO) {
            try {
                syncAllProfiles()
                // Adapters are notified one by one here, not through dispatchAll.
                syncAdapters.forEach { it.onInitialSyncCompleted() }
                markSyncComplete(context)
            } catch (t: Throwable) {
                BranchLogger.e(
                    LogCategory.PackageSync,
                    "Failure on initial package sync",
                    t
                )
            } finally {
                // Cleared in finally, so refreshShortcutPermission stops being ignored even after
                // a failed initial sync.
                initialSyncing = false
            }
        }
    }

    // Wraps an adapter so that a crash in one adapter doesn't break the sync of the others.
    private class PermissionAwareSyncAdapter(private val syncAdapter: SyncAdapter) : SyncAdapter {
        /**
         * Catches every Throwable from block, so callers such as dispatchAll never see an adapter
         * failure; a DbFullException gets its own log message.
         */
        suspend fun runSafely(block: suspend () -> Unit) {
            try {
                block()
            } catch (crash: DbFullException) {
                // disk full crashes are logged separately
                BranchLogger.e("SyncAdapter db full crash ${crash.localizedMessage}", crash)
            } catch (crash: Throwable) {
                BranchLogger.e("SyncAdapter crash ${crash.localizedMessage}", crash)
            }
        }

        /**
         * Each override sends the matching call through runSafely.
         */
        override suspend fun onPackageAdded(pkg: String, user: UserHandle, pinnedShortcuts: List<AppHome>, shortcuts: List<ShortcutHome>) = runSafely {
            syncAdapter.onPackageAdded(pkg, user, pinnedShortcuts, shortcuts)
        }

        override suspend fun onPackageAdded(pkg: String, user: UserHandle, activities: List<AppHome>) = runSafely {
            syncAdapter.onPackageAdded(pkg, user, activities)
        }

        override suspend fun onPackageChanged(pkg: String, user: UserHandle, pinnedShortcuts: List<AppHome>, shortcuts: List<ShortcutHome>) = runSafely {
            syncAdapter.onPackageChanged(pkg, user, pinnedShortcuts, shortcuts)
        }

        override suspend fun onPackageChanged(pkg: String, user: UserHandle, activities: List<AppHome>) = runSafely {
            syncAdapter.onPackageChanged(pkg, user, activities)
        }

        override suspend fun onProfileAdded(user: UserHandle, pinnedShortcuts: List<AppHome>, shortcuts: List<ShortcutHome>) = runSafely {
            syncAdapter.onProfileAdded(user, pinnedShortcuts, shortcuts)
        }

        override suspend fun onProfileAdded(user: UserHandle, shortcuts: List<AppHome>) = runSafely {
            syncAdapter.onProfileAdded(user, shortcuts)
        }

        override suspend fun onUserAdded(user: UserHandle) = runSafely { syncAdapter.onUserAdded(user) }
        override suspend fun onUserRemoved(user: UserHandle) = runSafely { syncAdapter.onUserRemoved(user) }

        override suspend fun onInitialSyncCompleted() = runSafely { syncAdapter.onInitialSyncCompleted() }
        override suspend fun onPackageRemoved(pkg: String, user: UserHandle) = runSafely { syncAdapter.onPackageRemoved(pkg, user) }

        override suspend fun onShortcutsChanged(pkg: String, user: UserHandle, shortcuts: List<ShortcutHome>) = runSafely { syncAdapter.onShortcutsChanged(pkg, user, shortcuts) }
        override suspend fun onProfileRemoved(serial: Long) = runSafely { syncAdapter.onProfileRemoved(serial) }
    }
}
