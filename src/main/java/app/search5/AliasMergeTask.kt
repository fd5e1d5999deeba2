/*
 * Merges cached aliases into the stored search aliases when run on a worker. It loads the cached
 * aliases, limited to the given packages if any, and sorts them. It turns each one into search
 * aliases through the importer and saves the result in one put. When a list of cached aliases was
 * passed in, it builds aliases from that list only to find matching stored aliases, and it deletes
 * those matches. Any throwable is logged at error level and swallowed, so a failure never reaches
 * the thread running the task.
 */
package app.search5

import io.branch.search.sesame_lite.internal.CachedAlias
import io.branch.search.sesame_lite.internal.SearchAlias
import sorting.Modifiers
import io.objectbox.query.QueryBuilder

internal class AliasMergeTask(
  val owner: SsmlImporter,
  val cachedAliases: ArrayList<CachedAlias>?,
  val packages: Array<String>?,
  val startNanos: Long
) : Runnable {
  override fun run() {
    owner.run {
      try {
        val importing = ArrayList<SearchAlias>()
        val cached = dbLazy.value.cachedAliasBox.query()
        if (!packages.isNullOrEmpty()) {
          // A null or empty packages array adds no condition, so the cached aliases of every
          // package are loaded.
          cached.`in`(CachedAliasSchema.packageNameProperty, packages, QueryBuilder.StringOrder.CASE_SENSITIVE)
        }
        // use closes the query after find; the sort fixes the order in which cached aliases are
        // turned into search aliases below.
        val loadedCached = cached.build().use { it.find() }.sortedWith(Modifiers.ADJUST)
        if (SearchConfigHolder.config.level.ordinal >= 3) {
          SearchConfigHolder.config.writer.debug(
            "SSML-Importer",
            "Loaded ${loadedCached.size} cached aliases for ${if (packages != null) packages.size.toString() else "all"} packages"
          )
        }

        val shortcutsOf = owner::shortcutsForCachedAlias
        val addAliases = owner::addCachedAliases
        for (cachedAlias in loadedCached) {
          // The aliases built so far go in with each call, so each cached alias is resolved
          // against everything earlier in the sorted list.
          val shortcutIds = shortcutsOf(cachedAlias, importing).map { it.e() }.toTypedArray()
          addAliases(cachedAlias, shortcutIds, importing)
        }
        if (SearchConfigHolder.config.level.ordinal >= 3) {
          SearchConfigHolder.config.writer.debug(
            "SSML-Importer",
            "Created ${importing.size} new aliases from the ${loadedCached.size} loaded cached aliases"
          )
        }
        // Everything built from the loaded cache is written in this single bulk put after the
        // loop.
        dbLazy.value.searchAliasBox.put(importing)

        if (!cachedAliases.isNullOrEmpty()) {
          val fromQuery = ArrayList<SearchAlias>()
          for (cachedAlias in cachedAliases) {
            val shortcutIds = shortcutsOf(cachedAlias, fromQuery).map { it.e() }.toTypedArray()
            addAliases(cachedAlias, shortcutIds, fromQuery)
          }
          // The query is built once with placeholder values, which setParameter replaces for each
          // alias built from the passed-in list.
          val deleteQuery = dbLazy.value.searchAliasBox.query()
            .equal(SearchAliasSchema.idHashProperty, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
            .between(SearchAliasSchema.sourceProperty, 0L, 0L)
            .equal(SearchAliasSchema.matchDisplayProperty, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
          deleteQuery.build().use {
            val leftovers = ArrayList<SearchAlias>()
            for (imported in fromQuery) {
              it.setParameter(SearchAliasSchema.idHashProperty, imported.idHash)
              // Source must lie within one of the imported alias's source.
              val lower = imported.source - 1L
              // For an imported source of 5, this gives the range 4 to 6.
              val upper = imported.source + 1L
              it.setParameters(SearchAliasSchema.sourceProperty, lower, upper)
              it.setParameter(SearchAliasSchema.matchDisplayProperty, imported.matchDisplay)
              leftovers.addAll(it.find())
            }

            // distinct drops stored aliases that matched more than one imported alias, so each is
            // removed once.
            val building = leftovers.distinct()
            if (SearchConfigHolder.config.level.ordinal >= 3) {
              SearchConfigHolder.config.writer.debug("SSML-Importer", "Delete ${building.size} cache aliases leftovers")
            }
            dbLazy.value.searchAliasBox.remove(building)
          }
        }

        // The elapsed time runs from startNanos, which the caller supplies, so it covers more than
        // this task's own work.
        val finish = System.nanoTime()
        if (SearchConfigHolder.config.level.ordinal >= 3) {
          SearchConfigHolder.config.writer.debug(
            "SSML-Importer",
            "Finished update & merge of cached ${dbLazy.value.cachedAliasBox.count()} SearchAliases: db.aliasCount=${dbLazy.value.searchAliasBox.count()}; (elapsed=${formatDuration(finish - startNanos)})"
          )
        }
      } catch (err: Throwable) {
        if (SearchConfigHolder.config.level.ordinal >= 1) {
          SearchConfigHolder.config.writer.error("SSML-Importer", err)
        }
      }
    }
  }
}
