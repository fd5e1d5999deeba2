/*
 * Runs one of three setup jobs chosen by id. Id 0 refreshes the default Settings and Contacts
 * packages through PackageSyncTask mode 0 on the IO dispatcher. Id 1 starts a
 * SettingsShortcutCoroutine in mode 2 on IO. Any other id re-registers the system listeners. It
 * first clears the old ones through PackageSyncTask mode 1 on the main dispatcher. It then stores
 * each new listener in a repository field (smsCache, dialerCache, emailCache, resultCache), which
 * mode 1 reads later to unregister it.
 */
package app.search5

import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.provider.ContactsContract
import app.search3.LogConfig
import app.search3.LogLevel
import com.bumptech.glide.c_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ListenerRegistrar(private val sesame: ContactActionsRepository, private val id: Int)
{
    suspend fun run()
    {
        when (id)
        {
            0 ->
            {
                val defaults = sesame.defaults
                val task = PackageSyncTask(defaults, 0)
                val dispatcher = Dispatchers.IO
                withContext(dispatcher) { task.run() }
            }
            1 ->
            {
                val databaseHolder = sesame.databaseHolder
                val task = SettingsShortcutCoroutine(databaseHolder, 2)
                val dispatcher = Dispatchers.IO
                withContext(dispatcher) { task.start() }
            }
            else ->
            {
                try
                {
                    // Drop any listeners registered earlier before registering new ones.
                    val unregisterTask = PackageSyncTask(sesame, 1)
                    // This completes before any registration below, so every cache field is
                    // cleared before being overwritten; otherwise earlier listeners would stay
                    // registered with no reference left to remove them.
                    withContext(Dispatchers.Main) { unregisterTask.run() }
                    val configHolder: LogConfig = SearchConfigHolder.config
                    val logLevel: LogLevel = configHolder.level
                    // Debug messages need a log level ordinal of 3 or higher; the error in the
                    // catch below needs only 1.
                    if (logLevel.ordinal >= 3)
                    {
                        val message = "Registering listeners in thread=" + Thread.currentThread()
                        configHolder.writer.debug("SSML-FrontEnd", message)
                    }
                    // Passing null as the package watches the read_contacts op for every package;
                    // kind 0 routes each change to AppOpChangeTask.
                    val listener = AppOpsListener(sesame.scope, sesame, 0)
                    val appOps = sesame.appOps
                    appOps.startWatchingMode(
                        "android:read_contacts",
                        null,
                        listener
                    )
                    sesame.smsCache = listener
                    val context = sesame.context
                    val permission = "android.permission.READ_CONTACTS"
                    // permissionDenied is true when READ_CONTACTS is not granted, so the contacts
                    // observer below is registered only when it is granted.
                    val permissionDenied = context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    if (!permissionDenied)
                    {
                        val dialerObserver = ContactsObserver(
                            sesame.scope,
                            sesame.prefsLazy.value,
                            sesame.databaseHolder
                        )
                        val contentResolver = sesame.contentResolver
                        val uri = ContactsContract.Data.CONTENT_URI
                        // notifyForDescendants is true, so changes under any URI beneath
                        // ContactsContract.Data.CONTENT_URI reach the observer, not only changes
                        // to that exact URI.
                        contentResolver.registerContentObserver(uri, true, dialerObserver)
                        sesame.dialerCache = dialerObserver
                    }
                    // The usage-stats watcher is registered only when c_2.hasUsageStatsPermission returns false for this
                    // context.
                    if (!c_2.hasUsageStatsPermission(context))
                    {
                        // Kind 1 routes get_usage_stats changes to ShortcutRefreshTask instead of
                        // AppOpChangeTask.
                        val emailListener = AppOpsListener(sesame.scope, sesame, 1)
                        appOps.startWatchingMode(
                            "android:get_usage_stats",
                            null,
                            emailListener
                        )
                        sesame.emailCache = emailListener
                    }
                    val dialerReceiver = DefaultDialerReceiver(sesame.scope, sesame)
                    val intentFilter = IntentFilter("android.telecom.action.DEFAULT_DIALER_CHANGED")
                    // SDK_INT above TIRAMISU means API 34 and later, which register with
                    // RECEIVER_NOT_EXPORTED; API 33 and earlier use the two-argument form with no
                    // flags.
                    val sdkFlag = Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU
                    if (sdkFlag)
                    {
                        context.registerReceiver(
                            dialerReceiver,
                            intentFilter,
                            Context.RECEIVER_NOT_EXPORTED
                        )
                    }
                    else
                    {
                        context.registerReceiver(dialerReceiver, intentFilter)
                    }
                    sesame.resultCache = dialerReceiver
                }
                catch (t: Throwable)
                {
                    // Any failure is logged and then swallowed. Listeners registered before the
                    // failure stay registered, and those already stored in their fields can still
                    // be removed by mode 1.
                    val configHolder: LogConfig = SearchConfigHolder.config
                    if (configHolder.level.ordinal >= 1)
                    {
                        val logger = configHolder.writer
                        val message = "SSML-FrontEnd"
                        logger.error(message, t)
                    }
                }
            }
        }
    }
}
