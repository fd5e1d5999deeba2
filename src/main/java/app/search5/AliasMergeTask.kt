package app.search5

import android.support.v4.media.session.d_2
import io.branch.search.sesame_lite.internal.CachedAlias
import io.branch.search.sesame_lite.internal.SearchAlias
import sorting.Modifiers

/**
 * Converts stored cached aliases into search aliases and writes them. When cachedAliases is given,
 * it also deletes search aliases that the given entries have produced before.
 */
class AliasMergeTask(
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
        // A null or empty packages array means no filter, so every cached alias is loaded.
        if (!packages.isNullOrEmpty()) {
          cached.j(CachedAliasSchema.packageNameProperty, packages)
        }
        val loadedCached = cached.build().use { it.find() }.sortedWith(Modifiers.ADJUST)
        if (SearchConfigHolder.config.level.ordinal >= 3) {
          SearchConfigHolder.config.writer.debug(
            "SSML-Importer",
            "Loaded ${loadedCached.size} cached aliases for ${if (packages != null) packages.size.toString() else "all"} packages"
          )
        }

        // Both calls take the list being filled, so the ADJUST ordering decides what each later
        // alias sees.
        val shortcutsOf = owner::shortcutsForCachedAlias
        val addAliases = owner::addCachedAliases
        for (cachedAlias in loadedCached) {
          val shortcutIds = shortcutsOf(cachedAlias, importing).map { it.e() }.toTypedArray()
          addAliases(cachedAlias, shortcutIds, importing)
        }
        if (SearchConfigHolder.config.level.ordinal >= 3) {
          SearchConfigHolder.config.writer.debug(
            "SSML-Importer",
            "Created ${importing.size} new aliases from the ${loadedCached.size} loaded cached aliases"
          )
        }
        d_2.v(dbLazy.value.searchAliasBox, importing)

        if (!cachedAliases.isNullOrEmpty()) {
          // A separate list, so that only the caller's cachedAliases drive the deletion below.
          val fromQuery = ArrayList<SearchAlias>()
          for (cachedAlias in cachedAliases) {
            val shortcutIds = shortcutsOf(cachedAlias, fromQuery).map { it.e() }.toTypedArray()
            addAliases(cachedAlias, shortcutIds, fromQuery)
          }
          val deleteQuery = dbLazy.value.searchAliasBox.query()
            .g(SearchAliasSchema.idHashProperty, "")
            .g(SearchAliasSchema.matchDisplayProperty, "")
            .a()
          deleteQuery.build().use {
            val leftovers = ArrayList<SearchAlias>()
            for (imported in fromQuery) {
              // The one built query is rebound for every imported alias, and each find() adds its
              // matches to leftovers.
              it.D(SearchAliasSchema.idHashProperty, imported.iconUri)
              // Source must lie within one of the imported alias's source.
              val lower = imported.packageName - 1L
              // The source bounds are one either side, e.g. source 5 gives 4 and 6.
              val upper = imported.packageName + 1L
              val sourceProperty = SearchAliasSchema.sourceProperty
              it.f()
              it.nativeSetParameters(it.l, sourceProperty.g.g(), sourceProperty.a(), null, lower, upper)
              it.D(SearchAliasSchema.matchDisplayProperty, imported.id)
              gc.s_2.F(it.find(), leftovers)
            }

            val building = gc.l_2.r0(leftovers)
            if (SearchConfigHolder.config.level.ordinal >= 3) {
              SearchConfigHolder.config.writer.debug("SSML-Importer", "Delete ${building.size} cache aliases leftovers")
            }
            dbLazy.value.searchAliasBox.m(building)
          }
        }

        // Elapsed time runs from the caller's startNanos, not from the start of run().
        val finish = System.nanoTime()
        if (SearchConfigHolder.config.level.ordinal >= 3) {
          SearchConfigHolder.config.writer.debug(
            "SSML-Importer",
            "Finished update & merge of cached ${dbLazy.value.cachedAliasBox.b()} SearchAliases: db.aliasCount=${dbLazy.value.searchAliasBox.b()}; (elapsed=${formatDuration(finish - startNanos)})"
          )
        }
      } catch (err: Throwable) {
        // Any failure is only logged; run() never rethrows.
        if (SearchConfigHolder.config.level.ordinal >= 1) {
          SearchConfigHolder.config.writer.error("SSML-Importer", err)
        }
      }
    }
  }
}
