/*
 * Maps shortcut rows from a cursor into ShortcutImportData objects. readRow converts one row and
 * yields null when that row cannot be read, and postProcess drops those nulls from the collected
 * rows.
 */
package io.branch.search.internal.rawsqlite

import android.database.Cursor
import app.search3.ShortcutImportData
import io.branch.search.internal.util.getDoubleByColumn
import io.branch.search.internal.util.getStringByColumn
import io.branch.search.internal.util.getStringOrNullByName

internal object EntityRowMapper : CursorMapper<ShortcutImportData?, Collection<ShortcutImportData>> {

    override fun readRow(cur: Cursor): ShortcutImportData? {
        return try {
            ShortcutImportData(
                entityId = cur.getStringByColumn("entity_id"),
                packageName = cur.getStringByColumn("package_name"),
                displayLabel = cur.getStringByColumn("name"),
                description = cur.getStringOrNullByName("description"),
                score = cur.getDoubleByColumn("score"),
                iconUri = cur.getStringByColumn("image_url"),
                linkingJson = cur.getStringByColumn("linking")
            )
        } catch (e: Exception) {
            // Any exception while reading a column discards only this row instead of failing the
            // whole query.
            null
        }
    }

    override fun postProcess(queryResults: List<ShortcutImportData?>): Collection<ShortcutImportData> {
        val result = mutableListOf<ShortcutImportData>()
        // Cursor order is kept, so rows [a, null, b] give [a, b].
        queryResults.forEach { item ->
            if (item != null) {
                result.add(item)
            }
        }
        return result
    }
}
