package io.branch.search.internal.sqlite;

import androidx.annotation.Nullable;

/**
 * Hands out the local database, or null when there is none.
 */
public interface DatabaseProvider {
    @Nullable
    SqliteDatabase getDatabase();
}
