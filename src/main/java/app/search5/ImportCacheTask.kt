/*
 * Rebuilds the local cache from one batch of imported items: in mode 0 the items are treated as
 * Branch links, and in any other mode as search aliases. Each path converts the items into cached
 * entities and hands them, with a shared LongRef counter, to a DatabaseBoxTask run inside a store
 * transaction. It then logs how many were replaced and how long it took, and notifies the importer
 * through updateCachedLinks or updateCachedAliases. If the stored preference allows it, each path
 * ends by asking the runtime for garbage collection. Any Throwable is caught and logged rather
 * than rethrown.
 */
package app.search5

import app.search3.BranchAlias
import app.search3.ShortcutImportData
import app.search3.ShortcutTypes
import io.branch.search.sesame_lite.internal.CachedAlias
import io.branch.search.sesame_lite.internal.CachedLink
import kotlin.jvm.internal.Ref

/**
 * Owns no state of its own beyond its constructor values, so a single instance does one import
 * each time run is called.
 */
internal class ImportCacheTask(
    private val mode: Int,
    private val cacheManager: SsmlImporter,
    private val items: Collection<*>
) {
    /**
     * Mode 0 selects the link path, and every other value of mode, not only 1, selects the alias
     * path.
     */
    public fun run() {
        when (mode) {
            0 -> {
                try {
                    val startTime = System.nanoTime();
                    val flags = cacheManager.flagsLazy;
                    val prefs = flags.value.prefs;
                    // The flag defaults to true, so the GC request below happens unless the
                    // preference is explicitly false.
                    val invokeGarbageCollector = prefs.getBoolean("invoke_garbage_collector", true);
                    // Debug messages are built only when the configured level ordinal is at least
                    // 3, so the string work is skipped at lower levels.
                    if (SearchConfigHolder.getConfig().getLevel().ordinal >= 3) {
                        val config = SearchConfigHolder.getConfig();
                        val writer = config.getWriter();
                        val itemCount = items.size;
                        val message = "Received $itemCount Branch links. Updating cache...";
                        writer.debug("SSML-Importer", message);
                    }
                    val list = ArrayList<CachedLink>(items.size);
                    // This is an unchecked cast, so an element of another type only fails while
                    // iterating, and the ClassCastException is then caught and logged below.
                    val links = items as Collection<ShortcutImportData>;
                    for (it in links) {
                        // The id is passed as 0, and every link gets the same branchNavigationLink
                        // type whatever the source item was.
                        val cachedLink = CachedLink(0, it.entityId, ShortcutTypes.branchNavigationLink, it.packageName, it.displayLabel, it.description, it.score, it.iconUri, it.linkingJson);
                        list.add(cachedLink);
                    }
                    // The transaction task writes into this holder, so the count it reports can be
                    // read back after runInTx returns.
                    val removedCount = Ref.LongRef();
                    cacheManager.dbLazy.value.store.runInTx(DatabaseBoxTask(removedCount, cacheManager, list, 0));
                    val endTime = System.nanoTime();
                    val delta = endTime - startTime;
                    if (SearchConfigHolder.getConfig().getLevel().ordinal >= 3) {
                        val config = SearchConfigHolder.getConfig();
                        val writer = config.getWriter();
                        val count = removedCount.element;
                        val insertCount = list.size;
                        val durationStr = formatDuration(delta);
                        val message = "Replaced $count old cached links with $insertCount new cached links (elapsed=$durationStr)";
                        writer.debug("SSML-Importer", message);
                    }
                    // Runs only after the transaction has finished, so any listeners see the new
                    // contents; passing null carries no explicit entity list.
                    cacheManager.updateCachedLinks(null);
                    cacheManager.updateCachedAliases(null, null);
                    if (invokeGarbageCollector) {
                        Runtime.getRuntime().gc();
                    }
                } catch (e: Throwable) {
                    if (SearchConfigHolder.getConfig().getLevel().ordinal >= 1) {
                        SearchConfigHolder.getConfig().getWriter().error("SSML-Importer", e);
                    }
                }
            }
            else -> {
                try {
                    val startTime = System.nanoTime();
                    val flags = cacheManager.flagsLazy;
                    val prefs = flags.value.prefs;
                    val invokeGarbageCollector = prefs.getBoolean("invoke_garbage_collector", true);
                    if (SearchConfigHolder.getConfig().getLevel().ordinal >= 3) {
                        val config = SearchConfigHolder.getConfig();
                        val writer = config.getWriter();
                        val itemCount = items.size;
                        val message = "Received $itemCount Search Aliases. Updating cache...";
                        writer.debug("SSML-Importer", message);
                    }
                    // The full alias list is read before the transaction below runs, so allAliases
                    // reflects the cache as it was before this import.
                    val aliasBox = cacheManager.dbLazy.value.cachedAliasBox;
                    val allAliases = aliasBox.all;
                    val insertAliases = ArrayList<CachedAlias>(items.size);
                    val aliases = items as Collection<BranchAlias>;
                    for (it in aliases) {
                        // Blank strings become null after trimming, so "  " and null are stored
                        // the same way; for example " x " becomes "x" and " " becomes null.
                        val displayOverride = it.displayOverride?.trim()?.ifEmpty { null };
                        val matchType = it.component?.trim()?.ifEmpty { null };
                        val cachedAlias = CachedAlias(0, it.packageName.trim(), matchType, it.matchAlias.trim(), displayOverride, it.sourcePriority);
                        insertAliases.add(cachedAlias);
                    }
                    val removedCount = Ref.LongRef();
                    cacheManager.dbLazy.value.store.runInTx(DatabaseBoxTask(removedCount, cacheManager, insertAliases, 1));
                    val endTime = System.nanoTime();
                    val delta = endTime - startTime;
                    if (SearchConfigHolder.getConfig().getLevel().ordinal >= 3) {
                        val config = SearchConfigHolder.getConfig();
                        val writer = config.getWriter();
                        val count = removedCount.element;
                        val insertCount = insertAliases.size;
                        val durationStr = formatDuration(delta);
                        val message = "Replaced $count old cached aliases with $insertCount new cached aliases (elapsed=$durationStr)";
                        writer.debug("SSML-Importer", message);
                    }
                    // Collects each previously cached alias that has no equal among the new
                    // aliases, comparing packageName, component, matchAlias, displayOverride and
                    // sourcePriority. This costs old × new comparisons.
                    val cachedToRemove = ArrayList<CachedAlias>();
                    val allAliasIterator = allAliases.iterator();
                    while (allAliasIterator.hasNext()) {
                        val cachedAlias = allAliasIterator.next();
                        var isRemoved = false;
                        if (insertAliases.isNotEmpty()) {
                            val insertIterator = insertAliases.iterator();
                            while (true) {
                                if (!insertIterator.hasNext()) {
                                    break;
                                }
                                val insertCachedAlias = insertIterator.next();
                                // All five fields must match. An old alias ("a", null, "x", null,
                                // 1) is still collected if the only new entry differs just in
                                // sourcePriority, 2.
                                if (insertCachedAlias.packageName == cachedAlias.packageName && insertCachedAlias.component == cachedAlias.component && insertCachedAlias.matchAlias == cachedAlias.matchAlias && insertCachedAlias.displayOverride == cachedAlias.displayOverride && insertCachedAlias.sourcePriority == cachedAlias.sourcePriority) {
                                    isRemoved = true;
                                    break;
                                }
                            }
                        }
                        if (!isRemoved) {
                            cachedToRemove.add(cachedAlias);
                        }
                    }
                    // The collected old aliases are passed as the first argument. With an empty
                    // import, every previously cached alias ends up in this list.
                    cacheManager.updateCachedAliases(cachedToRemove, null);
                    if (invokeGarbageCollector) {
                        Runtime.getRuntime().gc();
                    }
                } catch (e: Throwable) {
                    if (SearchConfigHolder.getConfig().getLevel().ordinal >= 1) {
                        SearchConfigHolder.getConfig().getWriter().error("SSML-Importer", e);
                    }
                }
            }
        }
    }
}
