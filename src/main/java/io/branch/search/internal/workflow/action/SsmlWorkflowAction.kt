/*
 * Adapts sync callbacks and search requests to one SSML repository shared by the whole process.
 * Availability is checked once through a lazy probe, the repository is built on the first
 * session() call, and the importer is then fetched from that repository. Each operation returns
 * quietly when SSML is unavailable. setEnabled or configure must run before anything reads
 * isAvailable, because the cached answer depends on the enabled flag at that moment. The context
 * must also be stored before session() first builds the repository. The remaining helpers convert
 * sync records, type names and actions into the shapes the repository expects.
 */
package io.branch.search.internal.workflow.action

import app.search3.SsmlRequests
import app.search3.ShortcutAction
import app.search3.PinnedShortcutAction
import app.search3.ShortcutTypes
import app.search5.SsmlImporter
import app.search5.ImportCacheTask
import app.search3.BranchAlias
import app.search3.ShortcutImportData
import app.search3.StandardIntent
import app.search5.ContactActionsRepository
import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.os.UserHandle
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.sync.AppHome
import io.branch.search.internal.sync.SyncManager
import io.branch.search.internal.sync.ShortcutHome
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

internal object SsmlWorkflowAction : SyncManager.SyncAdapter {
    /**
     * Read by the availability probe. Only its value at the first isAvailable call counts, because
     * that result is cached.
     */
    private var ssmlEnabled = false
    /**
     * Assigned by setEnabled, initialize and fillDiagnostics before they build the session.
     * ManagerFactory reads it through currentContext, which throws if it was never assigned.
     */
    private lateinit var context: Context

    /**
     * Kotlin's default lazy is synchronized, so the class probe runs once and its answer, true or
     * false, holds for the life of the process.
     */
    private val isAvailableLazy  = lazy(ClassAvailabilityCheck)
    private val initDone         = AtomicBoolean(false)
    /**
     * Guards refreshIndex against overlapping runs.
     */
    private val initInProgress   = AtomicBoolean(false)
    /**
     * The first access creates the repository and launches its background start; later accesses
     * return the same instance.
     */
    private val managerLazy      = lazy(ManagerFactory)
    /**
     * If ManagerProvider throws, lazy stores nothing and the next access tries again.
     */
    private val importerLazy     = lazy(ManagerProvider)

    fun isAvailable(): Boolean = isAvailableLazy.value
    fun session(): ContactActionsRepository = managerLazy.value

    // Check if the SSML is enabled and if so, initialize it.
    @JvmStatic
    fun setEnabled(context: Context, enabled: Boolean) {
        BranchLogger.i(LogCategory.Init, "SSML enable : $enabled")
        // The flag is stored before the availability check, so a probe running for the first time
        // here sees the new value.
        ssmlEnabled = enabled

        // When SSML is disabled or the class is missing, no context is stored and nothing is
        // created.
        if (!isAvailable()) return

        // The context must be set before session(), because creating the repository reads it.
        SsmlWorkflowAction.context = context
        session() // Initialize SSML
    }

    @JvmStatic
    fun configure(context: Context, enabled: Boolean) = setEnabled(context, enabled)

    fun isEnabled(): Boolean = ssmlEnabled

    /** Adds the SSML state (enabled, and available when enabled) to a diagnostics [payload]. */
    fun process(@Suppress("UNUSED_PARAMETER") context: Context, payload: JSONObject) {
        // The && skips isAvailable when SSML is disabled, so this report does not fix the cached
        // availability at false.
        payload.put("ssml", JSONObject().put("enabled", ssmlEnabled).put("available", ssmlEnabled && isAvailable()))
    }
    fun currentContext(): Context = context

    fun initialize(context: Context): ContactActionsRepository? {
        // Stored first, so a repository built by session() below uses this context. The repository
        // is built only once, so later contexts reach only code that calls currentContext.
        SsmlWorkflowAction.context = context
        if (!isAvailable()) return null

        val session = session()
        return session
    }

    // The search and data repositories ask for the session under these names.
    fun searchSession(context: Context): ContactActionsRepository? = initialize(context)
    fun sessionFor(context: Context): ContactActionsRepository? = initialize(context)

    private val importer: SsmlImporter
        get() = importerLazy.value

    /**
     * Runs [importSettings] and blocks until it has completed.
     */
    fun reload() {
        // runBlocking holds the calling thread until importSettings returns, which happens at once
        // when SSML is unavailable.
        runBlocking { importSettings() }
    }

    /** The pending SSML actions are applied now: [reload], for BranchSearchCore.flushActions. */
    fun flush() = reload()

    override suspend fun onUserAdded(user: UserHandle) {}
    override suspend fun onUserRemoved(user: UserHandle) {}

    override suspend fun onProfileAdded(user: UserHandle, activities: List<AppHome>) {
        if (!isAvailable()) return
        // Every use of importer below follows an isAvailable check, so ManagerProvider's exception
        // is not reached from these callbacks.
        importer.onProfileAdded(user, toActivityPairs(activities))
    }

    override suspend fun onProfileRemoved(timestamp: Long) {
        if (!isAvailable()) return
        importer.removeProfile(timestamp)
    }

    override suspend fun onShortcutsChanged(pkg: String, user: UserHandle, pinned: List<ShortcutHome>) {
        if (!isAvailable()) return
        importer.loadShortcuts(pkg, user, toShortcutIds(pinned))
    }

    override suspend fun onPackageAdded(pkg: String, user: UserHandle, activities: List<AppHome>, shortcuts: List<ShortcutHome>) {
        if (!isAvailable()) return
        importer.onPackageAdded(pkg, user, toActivityPairs(activities), toShortcutIds(shortcuts))
    }

    override suspend fun onPackageChanged(pkg: String, user: UserHandle, activities: List<AppHome>, shortcuts: List<ShortcutHome>) {
        if (!isAvailable()) return
        importer.onPackageChanged(pkg, user, toActivityPairs(activities), toShortcutIds(shortcuts))
    }

    override suspend fun onPackageAdded(pkg: String, user: UserHandle, activities: List<AppHome>) {
        if (!isAvailable()) return
        importer.onPackageAdded(pkg, user, toActivityPairs(activities))
    }

    override suspend fun onPackageChanged(pkg: String, user: UserHandle, activities: List<AppHome>) {
        if (!isAvailable()) return
        importer.onPackageChanged(pkg, user, toActivityPairs(activities))
    }

    override suspend fun onPackageRemoved(pkg: String, user: UserHandle) {
        if (!isAvailable()) return
        importer.removePackage(pkg, user)
    }

    override suspend fun onProfileAdded(user: UserHandle, activities: List<AppHome>, shortcuts: List<ShortcutHome>) {
        if (!isAvailable()) return
        importer.onProfileAdded(user, toActivityPairs(activities), toShortcutIds(shortcuts))
    }

    override suspend fun onInitialSyncCompleted() {
        if (!isAvailable()) return
        importer.onInitialSyncCompleted()
    }

    suspend fun importCache(safeShortcuts: Collection<PinnedShortcutAction>) {
        if (!isAvailable()) return
        session().importer.importCache(safeShortcuts)
    }

    suspend fun importSettings() {
        if (!isAvailable()) return
        session().importer.importSettings()
    }

    // Only one refresh runs at a time; concurrent calls return immediately.
    suspend fun refreshIndex() {
        if (!isAvailable()) return
        // getAndSet returns the previous value, so true means another refresh is running and this
        // call returns without waiting. The startup refresh launched by ManagerFactory calls
        // SsmlRequests directly and does not set this flag.
        if (initInProgress.getAndSet(true)) return
        try {
            SsmlRequests.refreshIndex(session())
        } finally {
            // Cleared in finally, so a refresh that throws does not block every later call.
            initInProgress.set(false)
        }
    }

    // Helper functions

    fun toActivityPairs(list: List<AppHome>): List<Pair<LauncherActivityInfo, String>> {
        // Sized to the input so the list never regrows; order and duplicates are kept.
        val raw = ArrayList<Pair<LauncherActivityInfo, String>>(list.size)
        for (entry in list) {
            // The label is turned into a String, and the info object is passed through as it is.
            raw.add(Pair(entry.info, entry.label.toString()))
        }
        return raw
    }

    fun toShortcutIds(list: List<ShortcutHome>): List<String?> {
        // Null ids are kept, so each output position matches its input shortcut.
        val raw = ArrayList<String?>(list.size)
        for (entry in list) {
            raw.add(entry.id)
        }
        return raw
    }

    // Expands the requested type names into the shortcut types they stand for; unknown names pass through.
    fun toShortcutTypes(types: List<String>?): Array<String>? {
        // A null input gives null rather than an empty array; an empty list gives an empty array.
        if (types == null) return null
        // Group names expand into several types through addAll, and duplicates are not removed.
        // For example, ["LINK", "CONTACT_EMAIL", "foo"] becomes link, the contact email type and
        // foo, in that order.
        return buildList {
            for (type in types) {
                when (type) {
                    "LINK_CONTENT" -> add(ShortcutTypes.linkContent)
                    "CONTACT_WHATSAPP" -> add(ShortcutTypes.contactWhatsapp)
                    "LINK_SEARCH_MORE_SAVED" -> add(ShortcutTypes.linkSearchMoreSaved)
                    "CONTACT_PHONE_SMS" -> add(ShortcutTypes.contactPhoneSms)
                    "ALL_DEEP_LINKS" -> addAll(ShortcutTypes.allDeepLinks)
                    "CONTACT_PHONE_DIAL" -> add(ShortcutTypes.contactPhoneDial)
                    "LINK_NAVIGATION" -> add(ShortcutTypes.linkNavigation)
                    "SEARCH_MORE_ALL" -> addAll(SsmlRequests.searchMoreAppList)
                    "ALL_SHORTCUTS" -> addAll(ShortcutTypes.allShortcuts)
                    "LINK_SHORTCUT_INFO" -> add(ShortcutTypes.linkShortcutInfo)
                    "SEARCH_MORE_ALL_APP" -> addAll(SsmlRequests.searchMoreAllAppList)
                    "LINK" -> add("link")
                    "CONTACT_EMAIL" -> add(ShortcutTypes.contactEmail)
                    "LINK_BRANCH_NAVIGATION" -> add(ShortcutTypes.linkBranchNavigation)
                    "CONTACT" -> add(ShortcutTypes.contactType)
                    "APP_COMPONENT" -> add("app_component")
                    "ALL_CONTACT_ACTIONS" -> addAll(ShortcutTypes.contactTypes)
                    else -> add(type)
                }
            }
        }.toTypedArray()
    }


    fun actionToJson(action : ShortcutAction): String{
        val shortcutJson = mutableListOf<JsonObject>()
        // The target decides the JSON shape. Pinned shortcuts carry id, package, user and the
        // dynamic flag; app_component intents carry package, activity and user; other standard
        // intents carry their URI. Any other target throws NoWhenBranchMatchedException.
        val json =
            when (val component = action.target) {
                is PinnedShortcutAction ->
                    buildJsonObject {
                        put("@type", "shortcut")
                        put("id", component.shortcutId)
                        put("package", component.`package`)
                        put("user", action.userSerial)
                        put("isDynamic", component.isDynamic)
                    }
                is StandardIntent ->
                    if(action.type == "app_component"){
                        buildJsonObject {
                            put("@type", "app")
                            put("package", action.packageName)
                            // A null component puts a JSON null for activity instead of leaving
                            // out the key.
                            put("activity", action.component?.className)
                            put("user", action.userSerial)
                        }
                    }
                    else {
                        buildJsonObject {
                            put("@type", "uri_intent")
                            put("uri", component.intentUri)
                            // isDynamic here is what ShortcutTypes.isContactType returns for the
                            // action's type.
                            put("isDynamic", ShortcutTypes.isContactType(action.type))
                        }
                    }
                else -> throw NoWhenBranchMatchedException()
            }
        shortcutJson.add(json)
        // The list holds one object, so the result is that object wrapped in brackets, e.g.
        // [{"@type":"uri_intent",...}].
        return shortcutJson.joinToString(",", prefix = "[", postfix = "]")
    }


    /** The action's linking rules as the JSON array that LinkingParser reads. */
    fun buildParams(action: ShortcutAction): String = actionToJson(action)
    /**
     * These extension forms only delegate. getLinking and buildParams give the same string,
     * toEntityType matches toSsml, and toIdArray matches toShortcutTypes.
     */
    fun ShortcutAction.getLinking(): String = actionToJson(this)
    fun String.toEntityType(): String = shortcutTypeGroup(this)
    fun List<String>.toIdArray(): Array<String>? = toShortcutTypes(this)

    /** Caches the bundle's Branch links (ImportCacheTask mode 0) in the SSML index. */
    fun runShortcuts(links: Collection<ShortcutImportData>) {
        if (!isAvailable()) return
        // Reading importer may create the repository on first use, through ManagerProvider and
        // session().
        ImportCacheTask(0, importer, links).run()
    }

    /** Caches the bundle's search aliases (any other ImportCacheTask mode) in the SSML index. */
    fun runAliases(aliases: Collection<BranchAlias>) {
        if (!isAvailable()) return
        ImportCacheTask(1, importer, aliases).run()
    }

    suspend fun removeFor(suggestion: String) {
        if (!isAvailable()) return
        // On first use, session() returns before the background preparation launched at creation
        // has finished, so this query can run against an unprepared repository.
        session().queryDelete(suggestion)
    }

    suspend fun loadFor(suggestion: String, value: Long) {
        if (!isAvailable()) return
        session().loadEntities(suggestion, value)
    }

    suspend fun importCacheFor(shortcuts: Collection<PinnedShortcutAction>) {
        if (!isAvailable()) return
        session().importer.importCacheFor(shortcuts)
    }

    /**
     * Adds the SSML diagnostics to [diagnostics].
     */
    fun fillDiagnostics(context: Context, diagnostics: JSONObject) {
        if (!isAvailable()) return
        // Unlike initialize, this method replaces the context only when SSML is available.
        SsmlWorkflowAction.context = context

        // This can be the call that first creates the repository and starts its background
        // preparation.
        session().fillDiagnostics(diagnostics)
    }

    // Groups a shortcut type into "app", "contact", "search_more" or "shortcut".
    fun shortcutTypeGroup(shortcutType: String): String =
        when {
            // Checks run in order and the first match wins. For example, "search_more" gives
            // search_more, a type found only in contactTypes gives contact, and a type in no list
            // gives shortcut.
            shortcutType == "app_component" -> "app"
            shortcutType == ShortcutTypes.contactType -> "contact"
            shortcutType == "search_more" || shortcutType in SsmlRequests.searchMoreAppList -> "search_more"
            shortcutType in ShortcutTypes.contactTypes -> "contact"
            else -> "shortcut"
        }

    // The SSML type group a result of this shortcut type is recorded under.
    fun toSsml(shortcutType: String): String = shortcutTypeGroup(shortcutType)

    // The serial a search records its raw query under.
    fun String.toSerial(): Long = hashCode().toLong()

    // Returns 2000 for "MULTI_PREFIX" and 1000 for every other type.
    fun durationFor(type: String): Long =
        if (type == "LEFT_ANCHOR_SUBSTR" || type != "MULTI_PREFIX") 1000L else 2000L
}
