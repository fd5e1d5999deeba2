/*
 * Adapts a requery SQLiteDatabase to SqlDatabase for read-side use. Queries and transactions pass
 * straight through and insert always throws. Every execSQL or execute call forwards a flag of true
 * where WritableDatabase passes false.
 */
package io.branch.search.internal.rawsqlite.database

import android.content.ContentValues
import android.database.Cursor
import androidx.core.os.CancellationSignal
import io.requery.android.database.sqlite.SQLiteDatabase
import java.io.IOException

internal class ReadOnlyDatabase(
    private val database: SQLiteDatabase
) : SqlDatabase {

    override fun rawQuery(query: String, strings: Array<out String>, cancellationSignal: CancellationSignal): Cursor {
        return database.rawQuery(query, strings, cancellationSignal)
    }

    override fun rawQuery(query: String, strings: Array<out Any>, cancellationSignal: CancellationSignal): Cursor {
        return database.rawQuery(query, strings, cancellationSignal)
    }

    override fun query(query: String): Cursor = database.query(query)

    override fun insert(table: String, content: ContentValues): Long {
        // Kotlin has no checked exceptions, so callers get this IOException at run time with no
        // compiler warning, and nothing reaches the database.
        throw IOException("Can't insert into read only db")
    }

    override fun execute(query: String, params: Array<out String>) {
        database.execSQL(query, params, true)
    }

    override fun beginTransaction() {
        // Uses the deferred begin with true, unlike WritableDatabase, which calls the plain
        // beginTransaction.
        database.beginTransactionDeferred(true)
    }

    override fun endTransaction() {
        database.endTransaction()
    }

    override fun setTransactionSuccessful() {
        database.setTransactionSuccessful()
    }

    override fun execSQL(query: String) {
        database.execSQL(query,true)
    }

    override fun execSQL(query: String, params: Array<out Any>) {
        database.execSQL(query, params,true)
    }
}
