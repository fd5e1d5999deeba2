/*
 * Statements run on the device's own platform SQLite rather than the newer SQLite that requery
 * bundles, so SQL features missing from that platform build may fail here.
 */
package io.requery.android.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.core.os.CancellationSignal;

import java.util.List;

/**
 * Stand-in for requery's SQLite build for Android (its SQLiteDatabase), which no registry serves
 * and whose native library does not load off a device: it hands every call on to the platform's
 * {@link android.database.sqlite.SQLiteDatabase}. The boolean "read only" hints of execSQL are not
 * needed by the platform and are dropped.
 */
public final class SQLiteDatabase {
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static int releaseMemory() {
        return android.database.sqlite.SQLiteDatabase.releaseMemory();
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public void execSQL(String sql, boolean readOnly) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs, boolean readOnly) {
        db.execSQL(sql, bindArgs);
    }

    public boolean enableWriteAheadLogging() {
        return db.enableWriteAheadLogging();
    }

    public void setMaxSqlCacheSize(int cacheSize) {
        db.setMaxSqlCacheSize(cacheSize);
    }

    public Cursor query(String sql) {
        return db.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs, CancellationSignal signal) {
        return db.rawQuery(sql, selectionArgs, platformSignal(signal));
    }

    public Cursor rawQuery(String sql, Object[] selectionArgs, CancellationSignal signal) {
        String[] args = null;
        if (selectionArgs != null) {
            args = new String[selectionArgs.length];
            for (int i = 0; i < selectionArgs.length; i++) {
                // Each argument becomes text through String.valueOf, whereas requery binds Object
                // arguments by their type, so numbers compare as strings and a byte[] is not bound
                // as a blob.
                args[i] = selectionArgs[i] == null ? null : String.valueOf(selectionArgs[i]);
            }
        }
        return db.rawQuery(sql, args, platformSignal(signal));
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void beginTransactionNonExclusive() {
        db.beginTransactionNonExclusive();
    }

    /**
     * Starts an IMMEDIATE transaction through the platform, not the deferred one requery begins,
     * and readOnly is ignored.
     */
    public void beginTransactionDeferred(boolean readOnly) {
        db.beginTransactionNonExclusive();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public long insert(String table, int conflictAlgorithm, ContentValues values) {
        return db.insertWithOnConflict(table, null, values, conflictAlgorithm);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    /**
     * Prepares each statement once, so SQLite has them parsed before they are needed.
     */
    public void createPrecomputeJob(List<String> statements) {
        for (String sql : statements) {
            db.compileStatement(sql).close();
        }
    }

    private static android.os.CancellationSignal platformSignal(CancellationSignal signal) {
        return signal == null ? null : (android.os.CancellationSignal) signal.getCancellationSignalObject();
    }
}
