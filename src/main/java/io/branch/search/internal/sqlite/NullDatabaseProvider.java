package io.branch.search.internal.sqlite;

import androidx.annotation.Nullable;

/**
 * A provider that always returns null.
 */
public final class NullDatabaseProvider implements DatabaseProvider {
    @Nullable
    @Override
    public SqliteDatabase getDatabase() {
        // Callers check for null and skip their database work. initialize uses this provider as
        // the disk-full fallback.
        return null;
    }
}
