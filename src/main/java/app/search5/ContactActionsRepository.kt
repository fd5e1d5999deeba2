/*
 * Keeps a local database of shortcuts, contact actions and usage rows and serves searches,
 * zero-state lists and per-contact actions over it. The constructor opens the database on an IO
 * coroutine and sets the shared logger that every error path here reads. Reads build ObjectBox
 * queries and close them after use. Click and refresh paths write usage rows inside store
 * transactions through ClickRecorder. Actions for a contact are read from the contact-actions box,
 * ranked by how often each was opened, and paired with preferred packages and intents. Listener
 * fields are filled elsewhere and released by unregisterObservers.
 */
package app.search5

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import app.search3.PinnedShortcutAction
import app.search3.SearchSession
import app.search3.SearchRequests
import app.search3.Shortcut
import app.search3.ShortcutAction
import app.search3.ShortcutRow
import kotlin.jvm.internal.Ref
import app.search3.ShortcutTypes
import app.search3.StandardIntent
import app.search3.LogConfig
import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.objectbox.BoxStore
import io.objectbox.kotlin.query
import io.objectbox.query.QueryBuilder
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every dependency is passed in; create in the companion builds a full set that shares a single
 * database and preference store.
 */
class ContactActionsRepository(val scope: CoroutineScope, val context: Context, logger: LogConfig,
                               val prefsLazy: Lazy<PrefsStore>, val defaults: DefaultPackages, private val databaseLazy: Lazy<SearchDatabase>, @JvmField val databaseHolder: SsmlImporter,
                               private val queryHolder: AppUsageUpdater, val appOps: AppOpsManager,
                               val contentResolver: ContentResolver) : SearchSession {

    // The registered listeners: contacts changes, the contacts op, the usage-stats op and the
    // default dialer; each is null while not registered.
    internal var dialerCache: ContactsObserver? = null
    internal var smsCache: AppOpsListener? = null
    internal var emailCache: AppOpsListener? = null
    internal var resultCache: DefaultDialerReceiver? = null

    /**
     * The logger is assigned before the coroutine starts, so error logging inside the first
     * database open already has a config to read.
     */
    init {
        SearchConfigHolder.config = logger
        scope.launch(Dispatchers.IO) {
            // open the database off the calling thread
            database()
        }
    }

    // ring buffer of recent durations in milliseconds, -1.0 marks an empty slot
    private val samples = DoubleArray(50) { -1.0 }
    /**
     * Next slot of samples to write; the update in recordSample takes it modulo 50, so it stays
     * within 0..49.
     */
    private val sampleIndex = AtomicInteger(0)

    /**
     * Reading the lazy value opens the database on first call; later calls return that same
     * instance.
     */
    fun database() = databaseLazy.value

    /** The start: the default packages are found, then the listeners registered. */
    suspend fun prepare() {
        // The second registrar runs only after the first one's run() has returned.
        ListenerRegistrar(this, 0).run()
        ListenerRegistrar(this, 2).run()
    }

    /** Forgets the recorded opens of the shortcut [idHash]. */
    suspend fun queryDelete(idHash: String) = withContext(Dispatchers.IO) {
        // Matching is exact and case-sensitive. The query is closed by use, and the count returned
        // by remove is the function's result, which is zero when nothing matched.
        database().usageBox.query()
            .equal(ShortcutUsageSchema.idHashProperty, idHash, QueryBuilder.StringOrder.CASE_SENSITIVE)
            .build().use { it.remove() }
    }

    /** Records an open of the shortcut [idHash] at [timestamp], as a result click does. */
    suspend fun loadEntities(idHash: String, timestamp: Long) = withContext(Dispatchers.IO) {
        // The permission flag is fixed to true here, unlike refreshContactActions, which passes
        // the result of its check. The BooleanRef result is discarded.
        database().store.runInTx(ClickRecorder(idHash, this@ContactActionsRepository, timestamp, true, Ref.BooleanRef()))
    }

    /** The index's size and row counts, for the SDK's diagnostics. */
    fun fillDiagnostics(diagnostics: org.json.JSONObject) {
        // Each count is read separately, so the four values are not taken from a single snapshot.
        val db = database()
        diagnostics.put("ssml_db_bytes", db.getDatabaseSizeOnDisk())
        diagnostics.put("ssml_shortcuts", db.shortcutBox.count())
        diagnostics.put("ssml_aliases", db.searchAliasBox.count())
        diagnostics.put("ssml_usages", db.usageBox.count())
    }

    /** Scans the usage stats up to now into the shortcuts' usage times (ShortcutAction.prepare). */
    internal fun updateAppUsage() = queryHolder.update(System.currentTimeMillis())

    /**
     * Records a use of the shortcut [id] at [now] in the running transaction, as a result click does
     * (other profiles' usage times only with usage access); true once a usage row was written.
     */
    private fun SearchDatabase.updateContactActions(id: String, now: Long, hasPermission: Boolean): Boolean =
        Ref.BooleanRef().also { ClickRecorder(id, this@ContactActionsRepository, now, hasPermission, it).run() }.element

    /**
     * The search over the stored shortcuts and their aliases, as SearchShortcutsTask runs it: [term]
     * matched for at most [limit] results of [ssmlTypes].
     */
    fun search(term: String, limit: Int, ssmlTypes: Array<String>?, minScore: Int, type: String?, userIds: LongArray?,
               querySerial: Long, forEarlyResult: Boolean): Array<Shortcut> =
        SearchShortcutsTask(term, limit, ssmlTypes, minScore, this, type, userIds, querySerial, forEarlyResult).run()

    // The SSML front end reaches the importer under this name.
    val importer get() = databaseHolder

    /**
     * The stored shortcuts of [userSerial] (only those of [packageNames] when given), each with its
     * aliases and usage times, as the rows that ComposedTask fills.
     */
    fun searchMore(types: Array<String>, query: String, userIds: LongArray?): Shortcut? =
        SearchMoreQuery(types, query, this, userIds).search()

    /**
     * Every argument goes unchanged to ZeroStateLoader, which also gets this repository and the
     * coroutine scope.
     */
    suspend fun loadZeroState(
        limit: Int, types: Array<String>?, apps: Int, links: Int, shortcuts: Int, clickTopics: Array<String>,
        partnerPackage: String?, userIds: LongArray?
    ): Array<Shortcut> =
        ZeroStateLoader(scope, limit, types, apps, links, shortcuts, clickTopics, this, partnerPackage, userIds).load()

    /**
     * Returns one row per stored shortcut of userSerial, limited to packageNames when that array
     * is non-null.
     */
    fun queryActions(packageNames: Array<String>?, userSerial: Long): List<ShortcutRow> {
        val db = database()
        // The alias and usage queries are built once here and handed to ComposedTask, which
        // receives every matching shortcut in turn.
        val aliasQuery = db.searchAliasBox.query { equal(SearchAliasSchema.idHashProperty, "", QueryBuilder.StringOrder.CASE_SENSITIVE) }
        val usageQuery = db.usageBox.query { equal(ShortcutUsageSchema.idHashProperty, "", QueryBuilder.StringOrder.CASE_SENSITIVE) }
        val query = db.shortcutBox.query {
            equal(ShortcutEntitySchema.userSerialProperty, userSerial)
            if (packageNames != null) `in`(ShortcutEntitySchema.packageNameProperty, packageNames, QueryBuilder.StringOrder.CASE_SENSITIVE)
        }
        try {
            // The array is sized from count before iteration, and filterNotNull drops any slot
            // that ComposedTask left empty.
            val rows = arrayOfNulls<ShortcutRow>(query.count().toInt())
            val task = ComposedTask(Ref.IntRef().apply { element = -1 }, rows, aliasQuery, usageQuery)
            query.forEach { task.accept(it) }
            return rows.filterNotNull()
        } finally {
            // All three queries are closed even if counting or filling throws.
            query.close()
            usageQuery.close()
            aliasQuery.close()
        }
    }

    /**
     * Builds at most one action per entry of actionTypes for the contact behind entity. It returns
     * an empty array when no contact-actions row has entity.idHash as its contactIdHash.
     */
    internal fun contactActionShortcuts(entity: ShortcutEntity, actionTypes: Array<String>, limit: Int): Array<ShortcutAction> {
        val actions = database().contactActionsBox.query {
            equal(ContactActionsSchema.contactIdHashProperty, entity.idHash, QueryBuilder.StringOrder.CASE_SENSITIVE)
        }.use { it.findFirst() } ?: return emptyArray()
        // Usage keys have the form contactIdHash + "/" + action type. The same form is used below
        // for the StandardIntent, so a recorded click is found again by this lookup.
        val usageKeys = actionTypes.map { actions.contactIdHash + "/" + it }.toTypedArray()
        val usages = database().usageBox.query {
            `in`(ShortcutUsageSchema.idHashProperty, usageKeys, QueryBuilder.StringOrder.CASE_SENSITIVE)
        }.use { it.find() }
        // sortedWith is stable, so types with equal open counts keep their input order. Example:
        // with types dial and sms, where sms has 3 search opens and dial has none, sms comes
        // first.
        return actionTypes
            .sortedWith(compareByDescending<String> { type ->
                usages.firstOrNull { it.idHash.endsWith(type, false) }?.searchOpenTimes?.size ?: 0
            })
            .mapNotNull { actionType ->
                val usage = usages.firstOrNull { it.idHash.endsWith(actionType, false) }
                // Each of the first three branches picks a package the same way: the stored
                // preference first, then the default from PrefsStore, then
                // defaults.fallbackPackage.
                val prefs = prefsLazy.value
                val preferences = prefs.prefs
                val packageName: String
                val iconUri: String?
                val label: String
                val intent: Intent
                val component: String?
                when (actionType) {
                    ShortcutTypes.dialType -> {
                        // The normalized number is preferred over the display number. With neither
                        // present, mapNotNull drops this action instead of failing.
                        val number = actions.normalizedNumbers?.firstOrNull() ?: actions.displayNumbers?.firstOrNull() ?: return@mapNotNull null
                        packageName = preferences.getString("contact_actions_dialer_package", prefs.callPackage)
                            ?: defaults.fallbackPackage
                        iconUri = preferences.getString("contact_actions_dialer_icon_uri", prefs.callIconUri)
                        label = context.getString(2131952658, entity.displayLabel)
                        intent = androidx.activity.x_2.dialIntent(number)
                        component = preferences.getString("contact_actions_dialer_component", null)
                    }
                    ShortcutTypes.smsType -> {
                        val number = actions.normalizedNumbers?.firstOrNull() ?: actions.displayNumbers?.firstOrNull() ?: return@mapNotNull null
                        packageName = preferences.getString("contact_actions_sms_package", prefs.smsPackage)
                            ?: defaults.fallbackPackage
                        iconUri = preferences.getString("contact_actions_sms_icon_uri", prefs.smsIconUri)
                        label = context.getString(2131952660, entity.displayLabel)
                        intent = androidx.activity.x_2.smsIntent(number)
                        component = preferences.getString("contact_actions_sms_component", null)
                    }
                    ShortcutTypes.emailType -> {
                        // A contact with no email address yields no email action.
                        val address = actions.emailAddresses?.firstOrNull() ?: return@mapNotNull null
                        packageName = preferences.getString("contact_actions_email_package", prefs.contactsPackage)
                            ?: defaults.fallbackPackage
                        iconUri = preferences.getString("contact_actions_email_icon_uri", prefs.emailIconUri)
                        label = context.getString(2131952659, entity.displayLabel)
                        intent = androidx.activity.x_2.mailIntent(address)
                        component = preferences.getString("contact_actions_email_component", null)
                    }
                    ShortcutTypes.whatsappType -> {
                        val number = actions.whatsAppNumber ?: return@mapNotNull null
                        iconUri = preferences.getString("contact_actions_whatsapp_icon_uri", null)
                        label = context.getString(2131952661, entity.displayLabel)
                        intent = androidx.activity.x_2.whatsAppIntent(number)
                        component = preferences.getString("contact_actions_whatsapp_component", null)
                        // The package is fixed for this type and is not read from preferences.
                        packageName = "com.whatsapp"
                    }
                    else -> return@mapNotNull null
                }
                // A null or blank icon preference gives a null icon, not an empty Uri.
                val icon = if (!iconUri.isNullOrBlank()) Uri.parse(iconUri) else null
                // Only the newest limit entries are kept. For example, 5 opens with limit 3 keep
                // the last 3; a missing usage row gives an empty array.
                val launchTimes = usage?.searchOpenTimes?.let { it.takeLast(limit).toLongArray() } ?: LongArray(0)
                val otherTimes = usage?.usageStatsTimes?.let { it.takeLast(limit).toLongArray() } ?: LongArray(0)
                val contactIdHash: String = actions.contactIdHash
                val usageKey = contactIdHash + "/" + actionType
                // The intent is stored as a URI string in URI_INTENT_SCHEME form, and a stored
                // component string becomes a ComponentName only when it unflattens.
                ShortcutAction(
                    entity.id, entity.groupId, component?.let { ComponentName.unflattenFromString(it) }, packageName,
                    entity.userSerial, actionType, label, icon, launchTimes, otherTimes,
                    StandardIntent(intent.toUri(Intent.URI_INTENT_SCHEME), usageKey)
                )
            }
            .toTypedArray()
    }

    /**
     * Converts nanoseconds to milliseconds and writes the value into the ring buffer, overwriting
     * the oldest slot once all 50 are used.
     */
    fun recordSample(durationNanos: Double) {
        var spins = 50
        var index: Int
        while (true) {
            index = sampleIndex.get()
            // Only the thread whose compare-and-set succeeds advances the index. After 50 failed
            // attempts the loop stops and keeps the last index it read.
            if (sampleIndex.compareAndSet(index, (index + 1) % 50)) {
                break
            }
            if (spins-- <= 0) {
                break
            }
        }
        if (index >= 0 && index < samples.size) {
            // For example, 2,500,000 ns is stored as 2.5 ms.
            samples[index] = durationNanos / 1E06
            return
        }
        // Log output here and in the catch blocks below is written only when the logger level's
        // ordinal is at least 1.
        val logger = SearchConfigHolder.config
        if (logger.level.ordinal >= 1) {
            logger.writer.error("SSML-FrontEnd", "Spinlock fail $index, max spins $spins")
        }
    }

    suspend fun refreshShortcuts(packageName: String, userSerial: Long): Boolean {
        try {
            val store = database().store
            var firstError: Throwable? = null
            var attempts = 0
            var found: List<ShortcutEntity>?
            // one retry after clearing stale read transactions
            while (true) {
                try {
                    // The lookup runs inside a read transaction, so the list is read from a single
                    // consistent view.
                    found = store.callInReadTx(Callable { database().findShortcuts(packageName, userSerial) })
                    break
                } catch (t: Throwable) {
                    // The first failure is remembered, so it is the one rethrown even if the retry
                    // fails for another reason.
                    val error = firstError ?: t
                    firstError = error
                    attempts++
                    try {
                        // A failure during cleanup is logged and does not stop the retry.
                        store.cleanStaleReadTransactions()
                        store.closeThreadResources()
                    } catch (cleanupError: Throwable) {
                        val logger = SearchConfigHolder.config
                        if (logger.level.ordinal >= 1) {
                            logger.writer.error("SSML-retry", cleanupError)
                        }
                    }
                    // The first failure makes attempts 1 and the loop retries; a second failure
                    // makes it 2 and rethrows.
                    if (attempts > 1) {
                        throw error
                    }
                }
            }
            // The loop exits only through break after a successful read, so found is set at this
            // point.
            val entityList = found!!
            for (entity in entityList) {
                refreshContactActions(entity.idHash)
            }
            // Returns true whenever any shortcut matched, whatever each refreshContactActions call
            // returned.
            return entityList.isNotEmpty()
        } catch (t: Throwable) {
            val logger = SearchConfigHolder.config
            if (logger.level.ordinal >= 1) {
                logger.writer.error("SSML-FrontEnd", t)
            }
        }
        // Reached only after an error was caught and logged.
        return false
    }

    /**
     * Records a use of id at the current time and returns true only when a usage row was written.
     * Any error is logged and gives false.
     */
    suspend fun refreshContactActions(id: String): Boolean {
        var updated = false
        try {
            // When the check passes, usage times are refreshed before the transaction, and the
            // same flag is passed on into it.
            val hasPermission = com.bumptech.glide.c_2.hasUsageStatsPermission(context)
            if (hasPermission) {
                ShortcutAction.prepare(this)
            }
            val now = System.currentTimeMillis()
            // The write runs inside a store transaction, and its result is captured in updated
            // from inside the lambda.
            database().store.runInTx {
                updated = database().updateContactActions(id, now, hasPermission)
            }
        } catch (t: Throwable) {
            val logger = SearchConfigHolder.config
            if (logger.level.ordinal >= 1) {
                logger.writer.error("SSML-FrontEnd", t)
            }
        }
        return updated
    }

    /**
     * Each observer may never have been registered, so each is checked before it is removed.
     */
    suspend fun unregisterObservers() {
        // Unregistration runs on the main dispatcher.
        withContext(Dispatchers.Main) {
            dialerCache?.let { contentResolver.unregisterContentObserver(it) }
            smsCache?.let { appOps.stopWatchingMode(it) }
            emailCache?.let { appOps.stopWatchingMode(it) }
            resultCache?.let { context.unregisterReceiver(it) }
        }
    }

    companion object {
        /** The repository with its database, importer and usage scanner, all on the app [context]. */
        fun create(scope: CoroutineScope, context: Context, logger: LogConfig): ContactActionsRepository {
            val defaults = DefaultPackages(context)
            // Both lazies are shared by the importer, the usage updater and the repository, so
            // every part opens the same database and preference store.
            val prefsLazy = lazy { PrefsStore(context, defaults) }
            val databaseLazy = lazy { SearchDatabase(context, "ssml") }
            // The importer and the updater receive the lazies themselves, not opened instances, so
            // nothing is opened while the graph is being built.
            val importer = SsmlImporter(context, databaseLazy, prefsLazy, defaults,
                context.getSystemService(android.os.UserManager::class.java), context.contentResolver, context.packageManager,
                context.getSystemService(android.content.pm.LauncherApps::class.java), SsmlImporterSettings())
            return ContactActionsRepository(scope, context, logger, prefsLazy, defaults, databaseLazy, importer,
                AppUsageUpdater(context, databaseLazy, prefsLazy), context.getSystemService(AppOpsManager::class.java), context.contentResolver)
        }

        /**
         * Requires record.entity to be non-null and throws otherwise. Usage times are trimmed to
         * the newest limit entries, as in contactActionShortcuts.
         */
        internal fun toShortcutInfo(record: JoinedResult, limit: Int): ShortcutAction {
            val entity = record.entity!!
            val launchTimes = (record.usage?.searchOpenTimes ?: LongArray(0)).takeLast(limit).toLongArray()
            val otherTimes = (record.usage?.usageStatsTimes ?: LongArray(0)).takeLast(limit).toLongArray()
            // Pinned-shortcut entries read typeData1 as a String, and typeData3 is parsed
            // strictly: only "true" or "false" are read as such, and anything else, null included,
            // gives true.
            val action: SearchRequests = if (entity.type == ShortcutTypes.shortcutInfoLink) {
                PinnedShortcutAction(
                    entity.packageName,
                    entity.component?.let { ComponentName.unflattenFromString(it) },
                    entity.typeData1 as String,
                    entity.userSerial,
                    entity.typeData3?.toBooleanStrictOrNull() ?: true,
                    entity.idHash
                )
            } else {
                // Any other type is launched from the stored intent URI and keyed by the entity's
                // idHash.
                StandardIntent(entity.intentUri, entity.idHash)
            }
            return ShortcutAction(
                entity.id, entity.groupId, entity.component?.let { ComponentName.unflattenFromString(it) }, entity.packageName,
                entity.userSerial, entity.type, entity.displayLabel, entity.iconUri?.toUri(), launchTimes, otherTimes, action
            )
        }
    }
}
