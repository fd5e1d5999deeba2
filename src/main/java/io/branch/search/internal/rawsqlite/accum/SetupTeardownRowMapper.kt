/*
 * Maps setup and teardown rows, then splits them into a pair: setup rows first, teardown rows
 * second. A row with an unknown phase throws while it is being read, and explicitBinding is never
 * set here.
 */
package io.branch.search.internal.rawsqlite.accum

import android.database.Cursor
import io.branch.search.internal.rawsqlite.CursorMapper
import io.branch.search.internal.util.getIntByColumn
import io.branch.search.internal.util.getStringByColumn

internal class SetupTeardownRowMapper :
    CursorMapper<SetupTeardownRow, Pair<List<SetupTeardownRow>, List<SetupTeardownRow>>> {

    override fun readRow(cur: Cursor) = SetupTeardownRow(
        phase = QueryPhase.fromType(cur.getStringByColumn("phase")),
        order = cur.getIntByColumn("position"),
        query = cur.getStringByColumn("query"),
        binds = cur.getStringByColumn("binds"),
        repeatBinds = cur.getIntByColumn("repeat_binds") == 1
    )

    /**
     * sortedBy is stable, so rows with equal positions keep their cursor order. For example, setup
     * rows at positions 2, 1 and 2 are ordered 1, 2, 2.
     */
    override fun postProcess(results: List<SetupTeardownRow>) = Pair(
        results.filter { it.phase == QueryPhase.SETUP }.sortedBy { it.order },
        results.filter { it.phase == QueryPhase.TEARDOWN }.sortedBy { it.order }
    )
}
