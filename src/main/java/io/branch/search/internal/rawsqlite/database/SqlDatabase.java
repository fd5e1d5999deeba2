/*
 * Declares the database operations the raw SQLite layer calls: inserts from ContentValues, raw
 * queries taking string or object arguments and a CancellationSignal, statement execution with or
 * without bound arguments, and transactions run by hand through begin, setTransactionSuccessful
 * and end calls.
 */
package io.branch.search.internal.rawsqlite.database;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.core.os.CancellationSignal;

public interface SqlDatabase {
    long insert(String table, ContentValues values);

    Cursor rawQuery(String sql, String[] selectionArgs, CancellationSignal callback);

    Cursor rawQuery(String sql, Object[] selectionArgs, CancellationSignal callback);

    void beginTransaction();

    void endTransaction();

    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArgs);

    void setTransactionSuccessful();

    void execute(String sql, String[] bindArgs);

    Cursor query(String query);
}
