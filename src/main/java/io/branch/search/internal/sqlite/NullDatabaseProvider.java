package io.branch.search.internal.sqlite;

import androidx.annotation.Nullable;

/**
 * A provider that always returns null.
 */
public final class NullDatabaseProvider implements DatabaseProvider, TransactionRunner {
    @Nullable
    @Override
    public SqliteDatabase getDatabase() {
        // Callers check for null and skip their database work. initialize uses this provider as
        // the disk-full fallback.
        return null;
    }

    /** With no database there is no transaction: the block does not run, and the result is null. */
    @Override
    public Object runInTransaction(Object controllableScope, String functionName, callback.TransactionBlock function) {
        return null;
    }
}
