/*
 * Backs NetworkSQLiteDB with a single data_usage table, whose rows are keyed by date, channel and
 * connection type and hold an integer usage count. Room's open helper drives it: on a fresh file
 * createAllTables runs, then the onCreate callbacks; on every open the handle is stored and the
 * invalidation tracker started before the onOpen callbacks run; and onValidateSchema compares the
 * live table with the expected layout. The schema hash given to the open helper is also written
 * into room_master_table. The data access object is created lazily and shared.
 */
package io.branch.search.internal.sqlite

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.HashMap
import java.util.HashSet

@Suppress("DEPRECATION_ERROR")
class NetworkSQLiteDB_Impl : NetworkSQLiteDB() {
    /**
     * Only data_usage is tracked, with no shadow tables and no views, so observers can watch
     * nothing else.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
            InvalidationTracker(this,
                HashMap(0), HashMap(0), "data_usage")

    /**
     * Must run off the main thread. Rows are deleted inside a transaction; the FULL checkpoint
     * then folds the write-ahead log into the main file, and VACUUM, which SQLite refuses inside a
     * transaction, runs only when no outer transaction is still open.
     */
    override fun clearAllTables() {
        super.assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            super.beginTransaction()
            db.execSQL("DELETE FROM `data_usage`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> = object : HashMap<Class<*>, List<Class<*>>>() {
        init {
            put(DataUsageDao::class.java, DataUsageDaoImpl.getRequiredConverters())
        }
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = HashSet()

    override fun getAutoMigrations(autoMigrationsSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = listOf()

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Schema version 1; the two hashes passed below let the helper check the identity hash
        // stored in room_master_table when the file is opened.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `data_usage` (`date` TEXT NOT NULL, `channel` TEXT NOT NULL, `connection_type` TEXT NOT NULL, `usage` INTEGER NOT NULL, PRIMARY KEY(`date`, `channel`, `connection_type`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd06293dca33f06a48d8f8079e016bed6')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `data_usage`")

                // Registered callbacks hear of the destructive migration only after the table has
                // been dropped; mCallbacks may be null when none were added.
                val callbacks = this@NetworkSQLiteDB_Impl.mCallbacks
                callbacks?.forEach { callback ->
                    callback.onDestructiveMigration(db)
                }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                this@NetworkSQLiteDB_Impl.mCallbacks?.forEach { callback ->
                    callback.onCreate(db)
                }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // Stored first so the invalidation tracker and the onOpen callbacks, such as the
                // low-RAM heap cap, see an initialized database.
                this@NetworkSQLiteDB_Impl.mDatabase = db
                internalInitInvalidationTracker(db)
                this@NetworkSQLiteDB_Impl.mCallbacks?.forEach { callback ->
                    callback.onOpen(db)
                }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {
                dropFtsSyncTriggers(db)
            }

            override fun onPostMigrate(db: SupportSQLiteDatabase) {}

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                // The fourth argument is the column's position in the primary key, so date,
                // channel and connection_type are key parts 1 to 3 and usage, at 0, is not in the
                // key; all four columns are NOT NULL.
                val dataUsageColumnsDate = HashMap<String, TableInfo.Column>(4)
                dataUsageColumnsDate["date"] = TableInfo.Column("date", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
                dataUsageColumnsDate["channel"] = TableInfo.Column("channel", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY)
                dataUsageColumnsDate["connection_type"] = TableInfo.Column("connection_type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY)
                val dataUsageColumnsUsage = TableInfo.Column("usage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                dataUsageColumnsDate["usage"] = dataUsageColumnsUsage

                val dataUsageForeignKeys = HashSet<TableInfo.ForeignKey>(0)
                val dataUsageIndices = HashSet<TableInfo.Index>(0)
                val datsUsageInfo = TableInfo("data_usage", dataUsageColumnsDate, dataUsageForeignKeys, dataUsageIndices)
                val datsUsageExisting = TableInfo.read(db, "data_usage")
                // Any difference in columns, key order, foreign keys or indices fails validation,
                // and the message shows both the expected and the found layout.
                if (datsUsageInfo != datsUsageExisting) {
                    return RoomOpenHelper.ValidationResult(false, "data_usage(io.branch.search.internal.sqlite.DataUsage).\n" +
                            " Expected:\n" + datsUsageInfo + "\n" +
                            " Found:\n" + datsUsageExisting)
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "d06293dca33f06a48d8f8079e016bed6", "64a5811d0582d0ce2cce915f424cf7c0")
        val configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build()
        // The !! throws if the configuration carries no open helper factory.
        return config.sqliteOpenHelperFactory!!.create(configuration)
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check inside it keeps two threads from each creating a DAO.
     */
    override fun getDataUsageDao(): DataUsageDao = dataUsageDao ?: synchronized(this) {
        dataUsageDao ?: DataUsageDaoImpl(this).also { dataUsageDao = it }
    }

    @Volatile
    private var dataUsageDao: DataUsageDao? = null
}
