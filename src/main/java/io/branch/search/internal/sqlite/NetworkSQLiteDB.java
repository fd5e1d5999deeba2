/*
 * Room database at schema version 1 that exposes only the data-usage DAO.
 */
package io.branch.search.internal.sqlite;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(version = 1)
public abstract class NetworkSQLiteDB extends RoomDatabase {
    public abstract DataUsageDao getDataUsageDao();
}
