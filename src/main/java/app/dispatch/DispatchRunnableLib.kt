/*
 * Runs one task chosen by id on the object held in _id, which each branch casts to the type it
 * needs; an id with no branch does nothing, and an object of the wrong type throws
 * ClassCastException. Kind 20 is the longest path. It first runs a query over deactivated shortcut
 * entities older than a cutoff and logs the count as removed. It then snapshots the remaining
 * shortcut id hashes and uses that set to find contact actions, search aliases and shortcut usages
 * whose hash matches no shortcut. Each count is logged only when the logger's level ordinal is at
 * least 3.
 */
package app.dispatch

import app.analytics.EventTracker
import app.camera.ExecutorTask
import app.globalsearch.SearchPageController
import content.loader.ContentLoader
import app.loader.exec.TaskExecutor
import app.sesame.ContactAction_
import app.sesame.ImporterLog
import app.sesame.SearchAlias_
import app.sesame.ShortcutEntity_
import app.search5.SsmlImporter
import app.sesame.Timestamps
import com.mi.ai.search.business.imageSearch.searchresult.ImageSearchResultActivity
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import io.objectbox.query.QueryBuilder

/**
 * Library and other-version code run as DispatchRunnable's kinds 5 and 7
 * (Branch SDK retry and SQLite helpers), 14 (another image search result screen), 15 and 16 (a news
 * loader's executor task, a search page refresh) and 20 (the SSML importer's ObjectBox cleanup);
 * nothing in the project creates those kinds (the tree creates 4, 6, 13 and 19). Kept here whole,
 * left out of the build.
 */
class DispatchRunnableLib(val _id: Any?, val id: Int) : Runnable {
    override fun run() {
        when (id) {
            5 -> {
                (_id as io.branch.search.internal.retry.b_2).e()
            }
            7 -> {
                io.branch.search.internal.sqlite.A_2.b(_id as io.branch.search.internal.sqlite.A_2)
            }
            14 -> {
                val resultView = (_id as ImageSearchResultActivity).mQuestionResultView
                // The event is tracked with an empty parameter map, and only while the question
                // result view is visible; any other visibility skips it.
                if (resultView.visibility == View.VISIBLE) {
                    EventTracker.track("image_search_answer_show", HashMap())
                }
            }
            15 -> {
                val loader = _id as ContentLoader
                // The loader is wrapped in a new ExecutorTask built with 16 and handed to the
                // loader's own executor, whose field is cast to TaskExecutor.
                val task = ExecutorTask(loader, 16)
                (loader.executor as TaskExecutor).submit(task)
            }
            16 -> {
                ((_id as SearchPageController).containerView as SearchContainerView).refreshResults()
            }
            20 -> {
                // Deactivated entities older than seven days are removed
                val cutoff = System.currentTimeMillis() - 604800000L
                val logger = ImporterLog.logger
                if (logger.level.ordinal >= 3) {
                    logger.writer.debug(
                        "SSML-Importer",
                        "Starting database cleanup, including removing deactivated entities older than " +
                            Timestamps.format(cutoff) + " [" + cutoff + "]"
                    )
                }
                val importer = _id as SsmlImporter
                // This first query is built from SsmlImporter.databaseOf, while every later step
                // reads the database through databaseLazy.value.
                val builder = SsmlImporter.databaseOf(importer).shortcutEntityBox().i()
                val deactivatedAt = ShortcutEntity_.deactivatedAt
                builder.p(deactivatedAt, cutoff)
                builder.h(deactivatedAt, 0L)
                // use closes the built query after t() returns, even if it throws, and the count
                // it returns is what the next log line reports.
                val removedShortcuts = builder.build().use { it.t() }
                val logger1 = ImporterLog.logger
                if (logger1.level.ordinal >= 3) {
                    logger1.writer.debug("SSML-Importer", "Removed $removedShortcuts deactivated ShortcutEntities")
                }

                val databaseLazy = importer.databaseLazy
                // The id hashes are read only after the shortcut step above, so shortcuts just
                // handled there no longer protect their contact actions, aliases or usages: a
                // contact action whose contactIdHash matched only such a shortcut ends up in the
                // array passed to j.
                val shortcutIds = databaseLazy.value.shortcutEntityBox().i().build().use {
                    it.property(ShortcutEntity_.idHash).findStrings().toSet()
                }

                val contactIdHash = ContactAction_.contactIdHash
                val orphanedContactIds = databaseLazy.value.contactActionBox().i().build().use {
                    it.property(contactIdHash).findStrings().toMutableSet()
                }
                // Collected into a set, each contact hash appears once, and removeAll keeps only
                // hashes with no shortcut; e.g. contact hashes {a, b, c} against shortcut hashes
                // {a} leave {b, c}.
                orphanedContactIds.removeAll(shortcutIds)
                val contactBuilder = databaseLazy.value.contactActionBox().i()
                contactBuilder.j(contactIdHash, orphanedContactIds.toTypedArray())
                val removedContactActions = contactBuilder.build().use { it.t() }
                val logger2 = ImporterLog.logger
                if (logger2.level.ordinal >= 3) {
                    logger2.writer.debug("SSML-Importer", "Removed $removedContactActions orphaned ContactActions")
                }

                val aliasShortcutIdHash = SearchAlias_.shortcutIdHash
                val orphanedAliasIds = databaseLazy.value.searchAliasBox().i().build().use {
                    // distinct with case-sensitive ordering returns each alias shortcut hash once,
                    // and hashes that differ only in case stay separate entries.
                    it.property(aliasShortcutIdHash)
                        .distinct(QueryBuilder.StringOrder.CASE_SENSITIVE)
                        .findStrings()
                        .toMutableList()
                }
                orphanedAliasIds.removeAll(shortcutIds)
                val aliasBuilder = databaseLazy.value.searchAliasBox().i()
                aliasBuilder.j(aliasShortcutIdHash, orphanedAliasIds.toTypedArray())
                val removedAliases = aliasBuilder.build().use { it.t() }
                val logger3 = ImporterLog.logger
                if (logger3.level.ordinal >= 3) {
                    logger3.writer.debug("SSML-Importer", "Removed $removedAliases orphaned SearchAliases")
                }

                val usageIdHash = io.branch.search.sesame_lite.internal.a.j
                val orphanedUsageIds = databaseLazy.value.shortcutUsageBox().i().build().use {
                    it.property(usageIdHash).findStrings().toMutableList()
                }
                // Usage hashes are kept as a plain list without distinct, so a hash shared by
                // several usages is repeated in the array passed to j.
                orphanedUsageIds.removeAll { it in shortcutIds }
                val usageBuilder = databaseLazy.value.shortcutUsageBox().i()
                usageBuilder.j(usageIdHash, orphanedUsageIds.toTypedArray())
                val removedUsages = usageBuilder.build().use { it.t() }
                val logger4 = ImporterLog.logger
                if (logger4.level.ordinal >= 3) {
                    logger4.writer.debug("SSML-Importer", "Removed $removedUsages orphaned ShortcutUsages")
                }
            }
        }
    }
}
