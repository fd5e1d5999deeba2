package io.branch.search.internal.rawsqlite;

import androidx.annotation.NonNull;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

/**
 * The work of one {@link RawSQLiteDatabase#runInTransaction} call: execute runs inside the
 * transaction, onRollback after it failed, and onFinished always, once the transaction is over.
 */
public interface DatabaseCallback {
    void execute(@NonNull SQLiteDatabase db) throws IOException;

    void onRollback(@NonNull SQLiteDatabase db) throws IOException;

    void onFinished();
}
