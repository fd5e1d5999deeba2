/*
 * Adapts a requery SQLiteDatabase to SqlDatabase for writing. Every call forwards to the wrapped
 * database, and each execSQL or execute passes false where ReadOnlyDatabase passes true.
 */
package io.branch.search.internal.rawsqlite.database

import android.content.ContentValues
import android.database.Cursor
import androidx.core.os.CancellationSignal
import io.requery.android.database.sqlite.SQLiteDatabase

internal class WritableDatabase(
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
        // With CONFLICT_REPLACE, a row that clashes with an existing one on a unique or primary
        // key replaces it instead of failing, so inserting the same key twice leaves one row; the
        // returned Long is the row id.
        return database.insert(table, SQLiteDatabase.CONFLICT_REPLACE, content)
    }

    override fun execute(query: String, params: Array<out String>) {
        database.execSQL(query, params, false)
    }

    override fun beginTransaction() {
        database.beginTransaction()
    }

    override fun endTransaction() {
        database.endTransaction()
    }

    override fun setTransactionSuccessful() {
        database.setTransactionSuccessful()
    }

    override fun execSQL(query: String) {
        database.execSQL(query,false)
    }

    override fun execSQL(query: String, params: Array<out Any>) {
        database.execSQL(query, params,false)
    }
}
