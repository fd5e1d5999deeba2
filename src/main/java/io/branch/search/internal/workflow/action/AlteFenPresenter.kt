package io.branch.search.internal.workflow.action

import android.database.Cursor
import io.branch.search.internal.rawsqlite.BindingResolver
import io.branch.search.internal.rawsqlite.CursorMapper

internal abstract class AlteFenPresenter {
    companion object {
        val cursorMapper: CursorMapper<Map<String, Any?>, List<Map<String, Any?>>> =
            object : CursorMapper<Map<String, Any?>, List<Map<String, Any?>>> {
            // Keys rows by column name, so a repeated column name keeps only the last value.
            // INTEGER becomes Long, FLOAT becomes Double, BLOB becomes null (it cannot be read as
            // a string), and any other type is read with getString.
            override fun readRow(cur: Cursor): Map<String, Any?> {
                val row: MutableMap<String, Any?> = HashMap()
                val columns: Int = cur.columnCount
                for (i in 0 until columns) {
                    val name: String = cur.getColumnName(i)
                    val type: Int = cur.getType(i)
                    val value: Any? = when (type) {
                        Cursor.FIELD_TYPE_NULL, Cursor.FIELD_TYPE_BLOB -> null
                        Cursor.FIELD_TYPE_INTEGER -> cur.getLong(i)
                        Cursor.FIELD_TYPE_FLOAT -> cur.getDouble(i)
                        else -> cur.getString(i)
                    }
                    row[name] = value
                }
                return row
            }

            // Rows are returned unchanged.
            override fun postProcess(queryResults: List<Map<String, Any?>>) = queryResults
        }

        fun Map<String, Any?>.toBinder() =
            object : BindingResolver() {
                // A missing key resolves to null. A non-String value throws ClassCastException.
                override fun resolveBinding(binding: String) = this@toBinder[binding] as String?
            }
    }
}
