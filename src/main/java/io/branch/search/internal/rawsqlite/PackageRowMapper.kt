/*
 * Maps alias rows from a cursor into BranchAlias objects. readRow turns a row it cannot read into
 * null, and postProcess removes those nulls.
 */
package io.branch.search.internal.rawsqlite

import android.database.Cursor
import app.search3.BranchAlias
import io.branch.search.internal.util.getLongByColumn
import io.branch.search.internal.util.getStringByColumn
import io.branch.search.internal.util.getStringOrNullByName

internal object PackageRowMapper : CursorMapper<BranchAlias?, Collection<BranchAlias>> {

    override fun readRow(cur: Cursor): BranchAlias? {
        return try {
            BranchAlias(
                packageName = cur.getStringByColumn("package_name"),
                sourcePriority = cur.getLongByColumn("source_priority"),
                component = cur.getStringOrNullByName("component"),
                matchAlias = cur.getStringByColumn("match_alias"),
                displayOverride = cur.getStringOrNullByName("display_override"),
            )
        } catch (e: Exception) {
            // An exception on any column read drops just this row rather than failing the whole
            // query.
            null
        }
    }

    override fun postProcess(queryResults: List<BranchAlias?>): Collection<BranchAlias> {
        val result = mutableListOf<BranchAlias>()
        // The kept aliases stay in cursor order, so the ordering produced by the query is
        // preserved.
        queryResults.forEach { item ->
            if (item != null) {
                result.add(item)
            }
        }
        return result
    }
}
