/*
 * Reconciles a batch of imported shortcut entities with those already stored in the ObjectBox
 * shortcut box, then refreshes cached links and aliases for the affected packages. Each
 * constructor fixes a kind and packs its arguments into the untyped fields extra and payload,
 * which run() casts back according to kind. Kind 0 merges everything stored for one user serial
 * and writes the alias list it was given. Kind 1 merges one package's shortcut-info links and
 * builds the aliases itself from an active app component of that package. In both branches the box
 * writes come before the cache refresh calls.
 */
package app.search5

import android.os.UserHandle
import io.objectbox.query.QueryBuilder
import app.search3.ShortcutTypes
import io.branch.search.sesame_lite.internal.SearchAlias
import io.branch.search.sesame_lite.internal.ShortcutEntity
import java.io.Serializable

/**
 * Merges freshly imported shortcut entities with the ones already stored, either for a whole user
 * (kind 0) or for a single package (kind 1), then refreshes the cached links and aliases.
 */
class ShortcutMerger2 : Runnable {

    /**
     * Selects the branch in run(): the map-taking constructors set 0 and the package constructor
     * sets 1, and run() sends every value other than 0 to the per-package branch.
     */
    val kind: Int

    val importer: SsmlImporter

    /**
     * New entities to merge; run() casts them to ShortcutEntity, and in kind 1 they also supply
     * the labels and id hashes for the generated aliases.
     */
    val components: ArrayList<*>

    /**
     * In kind 0 a LinkedHashMap whose String keys name the updated packages; in kind 1 the
     * UserHandle whose serial filters the stored links.
     */
    val extra: Any

    /**
     * The SearchAlias list to store in kind 0, or the package name in kind 1.
     */
    val payload: Serializable

    /**
     * User serial for filtering stored rows: every row of that user in kind 0, but only the
     * app-component lookup in kind 1.
     */
    val serialNumber: Long

    constructor(
        importer: SsmlImporter,
        components: ArrayList<*>,
        packageName: String,
        userHandle: UserHandle,
        serialNumber: Long,
    ) {
        this.kind = 1
        this.importer = importer
        this.components = components
        this.payload = packageName
        this.extra = userHandle
        this.serialNumber = serialNumber
    }

    constructor(
        importer: SsmlImporter,
        components: ArrayList<*>,
        appInfoByUserSerial: LinkedHashMap<*, *>,
        aliases: ArrayList<*>,
        serialNumber: Long,
    ) {
        this.kind = 0
        this.importer = importer
        this.components = components
        this.extra = appInfoByUserSerial
        this.payload = aliases
        this.serialNumber = serialNumber
    }

    /** The component import's form: [links] maps the updated packages to their labels. */
    constructor(
        shortcutContext: SsmlImporter,
        shortcuts: ArrayList<*>,
        links: MutableMap<*, *>,
        aliases: ArrayList<*>,
        userId: Long,
    ) : this(shortcutContext, shortcuts, LinkedHashMap(links), aliases, userId)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (this.kind) {
            0 -> {
                val shortcuts = importer
                val oldShortcuts = shortcuts
                // Loads both stored types for this user, app components and shortcut-info links,
                // so mergeWithExisting sees every existing row of either type.
                oldShortcuts.dbLazy.value.shortcutBox.query().run {
                    equal(ShortcutEntitySchema.userSerialProperty, this@ShortcutMerger2.serialNumber)
                    `in`(
                        ShortcutEntitySchema.typeProperty,
                        arrayOf(
                            "app_component",
                            ShortcutTypes.shortcutInfoLink
                        ), QueryBuilder.StringOrder.CASE_SENSITIVE
                    )
                    // use closes the built query once find has returned its list.
                    build().use { it.find() }
                }.also { merged ->
                    val config = SearchConfigHolder.config
                    // Ordinal 3 and above enables debug output
                    if (config.level.ordinal >= 3) {
                        config.writer.debug(
                            "SSML-Importer",
                            "Merging with ${merged.size} old components/shortcutInfos"
                        )
                    }
                    val it = importer.mergeWithExisting(
                        this@ShortcutMerger2.components as ArrayList<ShortcutEntity>,
                        merged
                    )
                    val appInfoByUserSerial = this@ShortcutMerger2.extra as LinkedHashMap<String, *>
                    // Both writes are skipped only when the merge result, the package map and the
                    // new components are all empty; the caches below are refreshed either way.
                    if (it.isNotEmpty() || appInfoByUserSerial.isNotEmpty() || this@ShortcutMerger2.components.isNotEmpty()) {
                        oldShortcuts.dbLazy.value.shortcutBox.put(it)
                        oldShortcuts.dbLazy.value.searchAliasBox.put(
                            this@ShortcutMerger2.payload as ArrayList<SearchAlias>
                        )
                    }
                    // For example, a map with keys a and b refreshes the cached links and aliases
                    // of exactly those two packages, in insertion order since the map is linked.
                    val updatedPackages = appInfoByUserSerial.keys.toTypedArray()
                    oldShortcuts.updateCachedLinks(updatedPackages)
                    oldShortcuts.updateCachedAliases(null, updatedPackages)
                }
            }

            else -> {
                val shortcuts = importer
                val oldShortcuts = shortcuts
                val packageName = this.payload as String
                // Unlike the user branch, this query takes the serial from the UserHandle through
                // UserManager rather than from serialNumber, and loads only shortcut-info links of
                // this one package.
                oldShortcuts.dbLazy.value.shortcutBox.query().run {
                    equal(ShortcutEntitySchema.packageNameProperty, packageName, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    equal(
                        ShortcutEntitySchema.userSerialProperty,
                        oldShortcuts.userManager.getSerialNumberForUser(this@ShortcutMerger2.extra as UserHandle)
                    )
                    equal(ShortcutEntitySchema.typeProperty, ShortcutTypes.shortcutInfoLink, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    build().use { it.find() }
                }.also { merged ->
                    val componentShortcuts = importer.mergeWithExisting(
                        this@ShortcutMerger2.components as ArrayList<ShortcutEntity>,
                        merged
                    )
                    // Looks up the package's app component for serialNumber, whose label prefixes
                    // each new alias.
                    oldShortcuts.dbLazy.value.shortcutBox.query().run {
                        equal(ShortcutEntitySchema.packageNameProperty, packageName, QueryBuilder.StringOrder.CASE_SENSITIVE)
                        equal(ShortcutEntitySchema.userSerialProperty, this@ShortcutMerger2.serialNumber)
                        equal(ShortcutEntitySchema.typeProperty, "app_component", QueryBuilder.StringOrder.CASE_SENSITIVE)
                        and()
                        // Only a row whose deactivatedOn equals -1 qualifies; when none does,
                        // findFirst returns null and the block below is skipped, so nothing is
                        // stored and no cache is refreshed.
                        equal(ShortcutEntitySchema.deactivatedOnProperty, -1L)
                        build().use { it.findFirst() }
                    }?.also { bundle ->
                        mutableListOf<SearchAlias>().also { mergedAliases ->
                            for (component in this@ShortcutMerger2.components) {
                                // Each component's alias text comes from formatLabel over the app
                                // component's label and the component's own label, and the aliases
                                // carry SearchAlias.srcAutoGen as their source.
                                val prefix = importer.formatLabel(bundle.displayLabel, component.displayLabel)
                                val aliases = AliasFactory.createAliases(
                                    component.idHash,
                                    SearchAlias.srcAutoGen,
                                    prefix
                                )
                                mergedAliases.addAll(aliases)
                            }
                            // With no new components the loop above adds no aliases, so only a
                            // non-empty merge result triggers the write.
                            if (componentShortcuts.isNotEmpty() || this@ShortcutMerger2.components.isNotEmpty()) {
                                oldShortcuts.dbLazy.value.shortcutBox.put(componentShortcuts)
                                oldShortcuts.dbLazy.value.searchAliasBox.put(
                                    mergedAliases as ArrayList<SearchAlias>
                                )
                            }
                            // Refreshes just this one package, after the writes above.
                            oldShortcuts.updateCachedLinks(arrayOf(packageName))
                            oldShortcuts.updateCachedAliases(null, arrayOf(packageName))
                        }
                    }
                }
            }
        }
    }
}
