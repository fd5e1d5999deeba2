/*
 * Maps a single-value query to a Boolean, where column 0 equal to 1 means true.
 */
package io.branch.search.internal.rawsqlite.accum

import android.database.Cursor
import io.branch.search.internal.rawsqlite.CursorMapper

internal val booleanMapper = object : CursorMapper<Boolean, Boolean> {
    override fun readRow(cur: Cursor) = cur.getInt(0) == 1
    // An empty result makes queryResults[0] throw.
    override fun postProcess(queryResults: List<Boolean>): Boolean = queryResults[0]
}
