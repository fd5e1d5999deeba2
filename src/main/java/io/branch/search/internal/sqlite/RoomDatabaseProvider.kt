/*
 * Builds the SDK's Room database through a factory handed to SafeRoomDatabase, which keeps the
 * result in its database property. getDatabase casts that property back to SQLiteDBInner and wraps
 * it, so callers reach the tables only through the SqliteDatabase DAO getters.
 */
package io.branch.search.internal.sqlite

import android.app.ActivityManager
import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Hands the Room database to SafeRoomDatabase; getDatabase returns null whenever that
 * database is null.
 */
internal class RoomDatabaseProvider(context: Context) : SafeRoomDatabase(
    context,
    object : DatabaseFactory {

        override fun getDatabaseName(): String = "BranchSdkRoomDatabase"

        override fun createDatabase(context: Context): SQLiteDBInner {
            // The file name is written out again here and must match getDatabaseName.
            return Room.databaseBuilder(context, SQLiteDBInner::class.java, "BranchSdkRoomDatabase").apply {
                // On low RAM devices, cap SQLite's heap usage at 2 MB to reduce the db footprint.
                addCallback(object : RoomDatabase.Callback() {
                    override fun onOpen(db: SupportSQLiteDatabase) {
                        // onOpen runs each time Room opens the database. The !! throws if the
                        // ActivityManager service cannot be obtained.
                        if (context.getSystemService(ActivityManager::class.java)!!.isLowRamDevice) {
                            db.query("PRAGMA soft_heap_limit=2097152").close()
                        }
                    }
                })
                // When no migration covers a schema version change, Room drops and recreates the
                // tables, so stored data is lost.
                fallbackToDestructiveMigration()
            }.build()
        }
    }
), DatabaseProvider {

    override fun getDatabase(): SqliteDatabase? {
        val inner = database as SQLiteDBInner?
        return inner?.let {
            DatabaseAccessors(inner)
        }
    }

    // Each DAO getter uses !!, so a null DAO throws NullPointerException at the call rather than
    // returning null.
    private class DatabaseAccessors(internal val inner: SQLiteDBInner) : SqliteDatabase {
        override fun getLocalDao() = inner.taskDao!!
        override fun getPackagesDao() = inner.localPackageDao!!
        override fun getAppUsageDao() = inner.appUsageDao!!
        override fun getInvalidLinksDao() = inner.invalidLinkDao!!
        override fun getAggregatesDao() = inner.aggregatesDao!!
        override fun getAppUsageStatsDao() = inner.appUsageEventDao!!
        override fun getRoomDatabase() = inner
        override fun getAnalyticsDao() = inner.analyticsDao!!
    }
}
