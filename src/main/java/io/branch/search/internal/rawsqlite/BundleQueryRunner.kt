/*
 * Runs each SSML query in a bundle against the database named by the bundle and hands the mapped
 * rows to the matching workflow action. It runs inside runBlocking, so the calling thread waits
 * until every query and its action have finished. Search-alias queries map rows with
 * PackageRowMapper and go to runAliases. Branch-shortcut queries map rows with EntityRowMapper and
 * go to runShortcuts.
 */
@file:JvmName("BundleQueryRunner")

package io.branch.search.internal.rawsqlite

import io.branch.search.internal.rawsqlite.bundle.BundleAction
import io.branch.search.internal.workflow.CancellationToken
import io.branch.search.internal.workflow.action.TableType
import io.branch.search.internal.workflow.action.SsmlWorkflowAction
import kotlinx.coroutines.runBlocking

/**
 * Executes provided queries and forwards its result to the [io.branch.search.internal.workflow.action]
 * classes to post-process.
 */
internal fun RawSQLiteManager.executeSsmlQueries(bundleAction: BundleAction) = runBlocking {
    // Entries run one after another in the map's iteration order, and each query's action finishes
    // before the next query starts.
    bundleAction.ssmlQueries.forEach {
        val keyType = TableType.fromKey(it.key)
        val query = it.value.query
        // Entries whose key maps to no TableType, or that have no query, are skipped silently.
        if (keyType != null && query != null) {
            when (keyType) {
                TableType.SEARCH_ALIASES -> {
                    SsmlWorkflowAction.runAliases(
                        store!!.query(
                            bundleAction.dbName,
                            query,
                            it.value.binds ?: "",
                            BindingResolver.DefaultBindingResolver(),
                            PackageRowMapper,
                            CancellationToken()
                        )
                    )
                }
                // This branch makes the same store call as the alias branch and differs only in
                // the mapper and the action. Absent binds become an empty string, each call gets a
                // fresh CancellationToken, and store must already be set because both branches
                // dereference it with !!.
                TableType.BRANCH_SHORTCUTS -> {
                    SsmlWorkflowAction.runShortcuts(
                        store!!.query(
                            bundleAction.dbName,
                            query,
                            it.value.binds ?: "",
                            BindingResolver.DefaultBindingResolver(),
                            EntityRowMapper,
                            CancellationToken()
                        )
                    )
                }
                else -> { /* Do nothing */
                }
            }
        }
    }
}
