package app.search5

import io.branch.search.sesame_lite.internal.CachedAlias
import io.branch.search.sesame_lite.internal.SearchAlias
import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.objectbox.kotlin.query
import io.objectbox.query.QueryBuilder
import kotlin.coroutines.CoroutineContext

/*
 * The SSML importer's steps in the forms its callers use them: the withContext form
 * of its import tasks and the alias merge's per-alias helpers.
 */

/** Runs an app's component import on [context], as the importer's onPackageChanged hands it on. */
internal suspend fun withContext(context: CoroutineContext, task: AppShortcutImporter) =
    kotlinx.coroutines.withContext(context) { task.run() }

/** Runs one settings/contacts import step on [context]. */
internal suspend fun withContext(context: CoroutineContext, task: SettingsShortcutCoroutine) =
    kotlinx.coroutines.withContext(context) { task.start() }

/**
 * The stored shortcuts of the cached alias's package (and component, when it names one) that
 * [importing] holds no alias with the same match for yet.
 */
internal fun SsmlImporter.shortcutsForCachedAlias(alias: CachedAlias, importing: List<SearchAlias>): List<ShortcutEntity> =
    dbLazy.value.shortcutBox.query {
        equal(ShortcutEntitySchema.packageNameProperty, alias.packageName, QueryBuilder.StringOrder.CASE_SENSITIVE)
        alias.component?.let { equal(ShortcutEntitySchema.componentProperty, it, QueryBuilder.StringOrder.CASE_SENSITIVE) }
    }.use { it.find() }
        .filter { entity -> importing.none { it.idHash == entity.idHash && it.matchDisplay == alias.matchAlias } }

/** Adds the search aliases of [alias] for each shortcut id hash of [shortcutIds] to [importing]. */
internal fun SsmlImporter.addCachedAliases(alias: CachedAlias, shortcutIds: Array<String>, importing: ArrayList<SearchAlias>) {
    for (idHash in shortcutIds)
        importing.addAll(AliasFactory.createAliases(idHash, alias.sourcePriority, alias.matchAlias, alias.displayOverride))
}

/** Registers the repository's listeners again (after a permission change, for instance). */
internal suspend fun ContactActionsRepository.launchWork() = ListenerRegistrar(this, 2).run()

/** A nanosecond span as the importer's logs print it. */
internal fun Long.duration() = formatDuration(this)

/** Matches any of [values], case-sensitively. */
internal fun <T> QueryBuilder<T>.`in`(property: io.objectbox.Property<T>, values: Array<String>): QueryBuilder<T> =
    `in`(property, values, QueryBuilder.StringOrder.CASE_SENSITIVE)

/**
 * Drops the stored aliases of the shortcuts that [aliases] belongs to (an alias's idHash, or the
 * id hash itself) and stores the new aliases in their place.
 */
internal fun removeSearchAliases(box: io.objectbox.Box<SearchAlias>, aliases: ArrayList<*>) {
    val idHashes = aliases.map { if (it is SearchAlias) it.idHash else it.toString() }.distinct().toTypedArray()
    if (idHashes.isEmpty()) return
    box.query().`in`(SearchAliasSchema.idHashProperty, idHashes).build().use { it.remove() }
    box.put(aliases.filterIsInstance<SearchAlias>())
}

/** [mergeShortcuts] under the contact merge's names: [usageIdHashes] is the lookup key map. */
internal fun SsmlImporter.mergeShortcutEntities(
    newContacts: List<ShortcutEntity>,
    existing: Collection<ShortcutEntity>,
    usageIdHashes: Map<String, String?>,
    outChangedIdHashes: MutableMap<String, String>
) = mergeShortcuts(existing, newContacts, usageIdHashes, outChangedIdHashes)

/** The contact merge under the name the importer creates it by. */
internal typealias ContactMerger = ContactMergeTask

/** Refreshes the cached links of [links] (package names; a type name such as app_component: every package). */
internal class ContactLinkRefresher(private val links: Array<String>, private val importer: SsmlImporter) : Runnable {
    override fun run() =
        importer.updateCachedLinks(links.filter { it != app.search3.ShortcutTypes.appComponent }.toTypedArray().takeIf { it.isNotEmpty() })
}

internal suspend fun withContext(context: CoroutineContext, task: ContactLinkRefresher) =
    kotlinx.coroutines.withContext(context) { task.run() }
