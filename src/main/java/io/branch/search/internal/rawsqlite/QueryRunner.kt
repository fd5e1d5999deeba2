package io.branch.search.internal.rawsqlite

import androidx.core.os.CancellationSignal
import io.requery.android.database.sqlite.SQLiteDatabase

/**
 * Executes a select query on a given [SQLiteDatabase] and maps the iterated rows into objects.
 *
 * @param query: the query string.
 * @param bindings: the raw bindings needed to fill in placeholders in the query.
 * @param binder: for resolving placeholder bindings.
 * @param accum: map[row] to be accumulated, and then post processed for the accumulation.
 * @param cancellationSignal: if we want to cancel the db operation signal.
 * @return the post processed accumulation of the mapped rows.
 */
fun <T, R> SQLiteDatabase.queryAll(
    query: String,
    bindings: String?,
    binder: BindingResolver,
    accum: CursorMapper<T, R>,
    cancellationSignal: CancellationSignal? = null
): R {
    val rows = mutableListOf<T>()

    val cursor = rawQuery(
        query,
        binder.resolveBindings(bindings),
        cancellationSignal
    )

    // `use` closes the cursor even when readRow or moveToNext throws, so a failing mapper does not
    // leak it.
    cursor.use {
        while (it.moveToNext()) {
            val rowReadValue = accum.readRow(it)
            // A null from readRow drops that row, so postProcess only ever sees non-null mapped
            // values.
            if (rowReadValue != null) {
                rows.add(rowReadValue)
            }
        }
    }

    return accum.postProcess(rows)
}
