/*
 * Builds the Room database implementation for SQLiteDBInner: it creates, drops, validates and
 * clears eleven SQLite tables and hands out lazily created DAO instances. When the database opens,
 * createOpenHelper wires an anonymous RoomOpenHelper.Delegate into a SupportSQLiteOpenHelper. That
 * delegate creates the tables on first use, validates their shape on later opens, and turns on
 * foreign keys each time a connection opens. The same eleven table names appear in
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables,
 * so adding or renaming a table means editing all five consistently. The DAO getters share one
 * pattern: a volatile cached field, filled once under a lock on the database object.
 */
package io.branch.search.internal.sqlite

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.driver.SupportSQLiteConnection
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import io.branch.search.internal.sqlite.aggregates.TrackingStatusHistoryDao
import io.branch.search.internal.sqlite.aggregates.TrackingStatusHistoryDaoImpl
import io.branch.search.internal.sqlite.analytics.AnalyticsDao
import io.branch.search.internal.sqlite.analytics.AnalyticsDaoImpl
import io.branch.search.internal.sqlite.appUsage.AppUsageEventDao
import io.branch.search.internal.sqlite.appUsage.AppUsageEventDaoImpl
import io.branch.search.internal.sqlite.appUsage.AppUsageStatsDao
import io.branch.search.internal.sqlite.appUsage.AppUsageStatsDaoImpl

/**
 * Room database for the SQLite store; each DAO field below starts null and is set at most once by
 * its getter.
 */
@Suppress("ALL", "DEPRECATION_ERROR")
internal class SQLiteDBInner_Impl : SQLiteDBInner() {
  @Volatile
  @JvmField
  var _localPackageDao: LocalPackageDao? = null

  @Volatile
  @JvmField
  var _baseShortcutDao: BaseShortcutDao? = null

  @Volatile
  @JvmField
  var _analyticsDao: AnalyticsDao? = null

  @Volatile
  @JvmField
  var _trackingStatusHistoryDao: TrackingStatusHistoryDao? = null

  @Volatile
  @JvmField
  var _appUsageEventDao: AppUsageEventDao? = null

  @Volatile
  @JvmField
  var _appUsageStatsDao: AppUsageStatsDao? = null

  /**
   * Same lazily filled cache pattern as the fields above, used by getInvalidLinkDao.
   */
  @Volatile
  @JvmField
  var _invalidLinksDao: InvalidLinksDao? = null

  /**
   * Room calls this once while building the database, and the helper it returns owns the actual
   * connection; the callback built below runs the create, open, migrate and validate hooks for
   * that connection.
   */
  public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The Delegate argument is the schema version; an existing file at a different version is sent
    // through migration, and onValidateSchema then checks the result.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(24) {
      // Runs only when the database file has no schema yet; IF NOT EXISTS keeps each statement
      // harmless if a table is already present.
      override fun createAllTables(db: SupportSQLiteDatabase) {
        // Composite key: one row per package per user, so the same package installed for two users
        // gives two rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_packages` (`package_name` TEXT NOT NULL, `user_id` INTEGER NOT NULL, `original_name` TEXT NOT NULL, `relabeled_name` TEXT, `is_installed` INTEGER NOT NULL, `first_installed_date` INTEGER NOT NULL, `latest_installed_date` INTEGER NOT NULL, `latest_uninstalled_date` INTEGER NOT NULL, `uninstall_count` INTEGER NOT NULL, PRIMARY KEY(`package_name`, `user_id`))")
        // Shortcuts are keyed by package, user and shortcut id; they carry no foreign key to
        // local_packages, so rows here can outlive their package row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_entities` (`package_name` TEXT NOT NULL, `user_id` INTEGER NOT NULL, `shortcut_id` TEXT NOT NULL, `hashed_shortcut_id` TEXT NOT NULL, `name` TEXT NOT NULL, `rank` INTEGER NOT NULL, `is_dynamic` INTEGER NOT NULL, PRIMARY KEY(`package_name`, `user_id`, `shortcut_id`))")
        // timestamp alone is the primary key, so no two click rows in this table can share a
        // timestamp; what an insert does on a clash depends on the DAO's conflict strategy.
        db.execSQL("CREATE TABLE IF NOT EXISTS `app_clicks` (`session_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `request_id` TEXT NOT NULL, `package_name` TEXT NOT NULL, PRIMARY KEY(`timestamp`))")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_app_clicks_timestamp` ON `app_clicks` (`timestamp`)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `search_clicks` (`session_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `request_id` TEXT NOT NULL, `result_id` INTEGER NOT NULL, `package_name` TEXT NOT NULL, `entity_id` TEXT NOT NULL, PRIMARY KEY(`timestamp`))")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_search_clicks_timestamp` ON `search_clicks` (`timestamp`)")
        // Key of package, timestamp and event type allows several event types for one package at
        // the same instant, but not two of the same type.
        db.execSQL("CREATE TABLE IF NOT EXISTS `app_usage_event` (`package_name` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `event_type` INTEGER NOT NULL, `class_name` TEXT, PRIMARY KEY(`package_name`, `timestamp`, `event_type`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `app_usage_stats` (`package_name` TEXT NOT NULL, `screen_uptime` INTEGER NOT NULL, `last_usage_timestamp` INTEGER NOT NULL, PRIMARY KEY(`package_name`))")
        // Parent table for unified_entities and unified_impressions; deleting a request here
        // cascades to both once foreign keys are on (see onOpen).
        db.execSQL("CREATE TABLE IF NOT EXISTS `unified_virtual_requests` (`request_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `request_type` TEXT NOT NULL, `query` TEXT, `normalized_query` TEXT, `analytics_window_id` TEXT, PRIMARY KEY(`request_id`))")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_unified_virtual_requests_request_id` ON `unified_virtual_requests` (`request_id`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_unified_virtual_requests_timestamp` ON `unified_virtual_requests` (`timestamp`)")
        // ON DELETE CASCADE removes a request's entities with it; user_id and the id columns are
        // nullable, unlike in local_entities.
        db.execSQL("CREATE TABLE IF NOT EXISTS `unified_entities` (`request_id` TEXT NOT NULL, `result_id` INTEGER NOT NULL, `entity_id` TEXT, `package_id` TEXT, `shortcut_id` TEXT, `user_id` INTEGER, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`request_id`, `result_id`), FOREIGN KEY(`request_id`) REFERENCES `unified_virtual_requests`(`request_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_unified_entities_request_id` ON `unified_entities` (`request_id`)")
        // Impressions are keyed by request, result, start time and duration, so the same result
        // can be logged several times if it was shown at different times or for different spans.
        db.execSQL("CREATE TABLE IF NOT EXISTS `unified_impressions` (`request_id` TEXT NOT NULL, `result_id` INTEGER NOT NULL, `entity_id` TEXT, `area` REAL NOT NULL, `start_time` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `analytics_window_id` TEXT, PRIMARY KEY(`request_id`, `result_id`, `start_time`, `duration`), FOREIGN KEY(`request_id`) REFERENCES `unified_virtual_requests`(`request_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_unified_impressions_request_id` ON `unified_impressions` (`request_id`)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `tracking_status_history` (`status` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))")
        // Key order is linking first, then user_id, even though user_id is declared first;
        // onValidateSchema encodes the same order.
        db.execSQL("CREATE TABLE IF NOT EXISTS `invalid_links` (`user_id` INTEGER NOT NULL, `app_store_id` TEXT NOT NULL, `linking` TEXT NOT NULL, `validation_timestamp` INTEGER NOT NULL, `should_retry` INTEGER NOT NULL, PRIMARY KEY(`linking`, `user_id`))")
        // Room keeps the schema fingerprint in this bookkeeping table, which is created here but
        // never dropped or cleared by the methods below.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The string written here must equal the first string passed to RoomOpenHelper after the
        // delegate, or Room treats the stored schema as different on the next open; INSERT OR
        // REPLACE keeps a single row under the fixed id.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5bf34a7ed14575739917ad0cf9f3aa62')")
      }

      // Used for destructive recreation: drops the eleven app tables (not room_master_table) and
      // then tells registered callbacks, so callers can react before the tables are created again.
      override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `local_packages`")
        db.execSQL("DROP TABLE IF EXISTS `local_entities`")
        db.execSQL("DROP TABLE IF EXISTS `app_clicks`")
        db.execSQL("DROP TABLE IF EXISTS `search_clicks`")
        db.execSQL("DROP TABLE IF EXISTS `app_usage_event`")
        db.execSQL("DROP TABLE IF EXISTS `app_usage_stats`")
        db.execSQL("DROP TABLE IF EXISTS `unified_virtual_requests`")
        db.execSQL("DROP TABLE IF EXISTS `unified_entities`")
        db.execSQL("DROP TABLE IF EXISTS `unified_impressions`")
        db.execSQL("DROP TABLE IF EXISTS `tracking_status_history`")
        db.execSQL("DROP TABLE IF EXISTS `invalid_links`")
        // mCallbacks is the list of RoomDatabase callbacks from the builder; it may be null when
        // none were registered, hence the guard before each loop here and below.
        if (mCallbacks != null) {
          for (i in mCallbacks!!.indices) {
            mCallbacks!![i].onDestructiveMigration(db)
          }
        }
      }

      // Runs after createAllTables on a fresh database and only forwards the event to registered
      // callbacks.
      public override fun onCreate(db: SupportSQLiteDatabase) {
        if (mCallbacks != null) {
          for (i in mCallbacks!!.indices) {
            mCallbacks!![i].onCreate(db)
          }
        }
      }

      // Runs on every open, before any DAO query, so the steps here set up per-connection state.
      public override fun onOpen(db: SupportSQLiteDatabase) {
        // Stores the open connection on the database object so later calls on it use this
        // connection.
        mDatabase = db
        // SQLite leaves foreign-key enforcement off per connection unless asked, so without this
        // line the CASCADE deletes from unified_virtual_requests would not reach unified_entities
        // or unified_impressions.
        db.execSQL("PRAGMA foreign_keys = ON")
        // Sets up change tracking on this connection, so observers of the tables listed in
        // createInvalidationTracker are notified of writes.
        internalInitInvalidationTracker(db)
        if (mCallbacks != null) {
          for (i in mCallbacks!!.indices) {
            mCallbacks!![i].onOpen(db)
          }
        }
      }

      // Before migrations run, removes any triggers Room uses to keep FTS tables in sync, so
      // migration SQL does not fire them.
      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(SupportSQLiteConnection(db))
      }

      // No work is needed after a migration; validation follows separately in onValidateSchema.
      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // For each of the eleven tables, in the same order as createAllTables, builds the expected
      // TableInfo, reads the real one from the file with TableInfo.read and compares them. The
      // first mismatch returns a failed result naming the table and its entity class with both
      // descriptions, so later tables are not checked.
      public override fun onValidateSchema(db: SupportSQLiteDatabase):
          RoomOpenHelper.ValidationResult {
        // Capacity matches the column count; keys are column names, so lookup order does not
        // matter in the comparison.
        val _columnsLocalPackages: HashMap<String, TableInfo.Column> = HashMap(9)
        // Column arguments are name, declared type, not-null flag, position in the primary key (0
        // if not part of it), default value and origin; here package_name is key position 1 and
        // user_id position 2, matching PRIMARY KEY(package_name, user_id).
        _columnsLocalPackages.put("package_name", TableInfo.Column("package_name", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalPackages.put("user_id", TableInfo.Column("user_id", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalPackages.put("original_name", TableInfo.Column("original_name", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        // relabeled_name is the only nullable column in this table, matching the TEXT column
        // without NOT NULL in createAllTables.
        _columnsLocalPackages.put("relabeled_name", TableInfo.Column("relabeled_name", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalPackages.put("is_installed", TableInfo.Column("is_installed", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalPackages.put("first_installed_date", TableInfo.Column("first_installed_date",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalPackages.put("latest_installed_date", TableInfo.Column("latest_installed_date",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalPackages.put("latest_uninstalled_date",
            TableInfo.Column("latest_uninstalled_date", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalPackages.put("uninstall_count", TableInfo.Column("uninstall_count", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // local_packages has no foreign keys or indices, so both sets stay empty and the real
        // table must also have none to compare equal.
        val _foreignKeysLocalPackages: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesLocalPackages: HashSet<TableInfo.Index> = HashSet(0)
        val _infoLocalPackages: TableInfo = TableInfo("local_packages", _columnsLocalPackages,
            _foreignKeysLocalPackages, _indicesLocalPackages)
        // Reads the table's real columns, foreign keys and indices from the open database for
        // comparison.
        val _existingLocalPackages: TableInfo = TableInfo.read(db, "local_packages")
        // Any difference in type, nullability, key position, foreign key or index fails the check,
        // for example a column made nullable by a hand-written migration.
        if (!_infoLocalPackages.equals(_existingLocalPackages)) {
          return RoomOpenHelper.ValidationResult(false,
              "local_packages(io.branch.search.internal.sqlite.LocalPackage).\n Expected:\n$_infoLocalPackages\n Found:\n$_existingLocalPackages")
        }
        val _columnsLocalEntities: HashMap<String, TableInfo.Column> = HashMap(7)
        _columnsLocalEntities.put("package_name", TableInfo.Column("package_name", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalEntities.put("user_id", TableInfo.Column("user_id", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalEntities.put("shortcut_id", TableInfo.Column("shortcut_id", "TEXT", true, 3,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalEntities.put("hashed_shortcut_id", TableInfo.Column("hashed_shortcut_id",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalEntities.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalEntities.put("rank", TableInfo.Column("rank", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalEntities.put("is_dynamic", TableInfo.Column("is_dynamic", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocalEntities: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesLocalEntities: HashSet<TableInfo.Index> = HashSet(0)
        val _infoLocalEntities: TableInfo = TableInfo("local_entities", _columnsLocalEntities,
            _foreignKeysLocalEntities, _indicesLocalEntities)
        val _existingLocalEntities: TableInfo = TableInfo.read(db, "local_entities")
        if (!_infoLocalEntities.equals(_existingLocalEntities)) {
          return RoomOpenHelper.ValidationResult(false,
              "local_entities(io.branch.search.internal.sqlite.LocalShortcut).\n Expected:\n$_infoLocalEntities\n Found:\n$_existingLocalEntities")
        }
        val _columnsAppClicks: HashMap<String, TableInfo.Column> = HashMap(4)
        _columnsAppClicks.put("session_id", TableInfo.Column("session_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppClicks.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppClicks.put("request_id", TableInfo.Column("request_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppClicks.put("package_name", TableInfo.Column("package_name", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppClicks: HashSet<TableInfo.ForeignKey> = HashSet(0)
        // Index arguments are name, unique flag, column list and sort order; this one must match
        // index_app_clicks_timestamp as created above.
        val _indicesAppClicks: HashSet<TableInfo.Index> = HashSet(1)
        _indicesAppClicks.add(TableInfo.Index("index_app_clicks_timestamp", false, listOf("timestamp"),
            listOf("ASC")))
        val _infoAppClicks: TableInfo = TableInfo("app_clicks", _columnsAppClicks,
            _foreignKeysAppClicks, _indicesAppClicks)
        val _existingAppClicks: TableInfo = TableInfo.read(db, "app_clicks")
        if (!_infoAppClicks.equals(_existingAppClicks)) {
          return RoomOpenHelper.ValidationResult(false,
              "app_clicks(io.branch.search.internal.sqlite.analytics.AppClick).\n Expected:\n$_infoAppClicks\n Found:\n$_existingAppClicks")
        }
        val _columnsSearchClicks: HashMap<String, TableInfo.Column> = HashMap(6)
        _columnsSearchClicks.put("session_id", TableInfo.Column("session_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchClicks.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchClicks.put("request_id", TableInfo.Column("request_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchClicks.put("result_id", TableInfo.Column("result_id", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchClicks.put("package_name", TableInfo.Column("package_name", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchClicks.put("entity_id", TableInfo.Column("entity_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSearchClicks: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesSearchClicks: HashSet<TableInfo.Index> = HashSet(1)
        _indicesSearchClicks.add(TableInfo.Index("index_search_clicks_timestamp", false,
            listOf("timestamp"), listOf("ASC")))
        val _infoSearchClicks: TableInfo = TableInfo("search_clicks", _columnsSearchClicks,
            _foreignKeysSearchClicks, _indicesSearchClicks)
        val _existingSearchClicks: TableInfo = TableInfo.read(db, "search_clicks")
        if (!_infoSearchClicks.equals(_existingSearchClicks)) {
          return RoomOpenHelper.ValidationResult(false,
              "search_clicks(io.branch.search.internal.sqlite.analytics.SearchClick).\n Expected:\n$_infoSearchClicks\n Found:\n$_existingSearchClicks")
        }
        val _columnsAppUsageEvent: HashMap<String, TableInfo.Column> = HashMap(4)
        _columnsAppUsageEvent.put("package_name", TableInfo.Column("package_name", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppUsageEvent.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppUsageEvent.put("event_type", TableInfo.Column("event_type", "INTEGER", true, 3,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppUsageEvent.put("class_name", TableInfo.Column("class_name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppUsageEvent: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesAppUsageEvent: HashSet<TableInfo.Index> = HashSet(0)
        val _infoAppUsageEvent: TableInfo = TableInfo("app_usage_event", _columnsAppUsageEvent,
            _foreignKeysAppUsageEvent, _indicesAppUsageEvent)
        val _existingAppUsageEvent: TableInfo = TableInfo.read(db, "app_usage_event")
        if (!_infoAppUsageEvent.equals(_existingAppUsageEvent)) {
          return RoomOpenHelper.ValidationResult(false,
              "app_usage_event(io.branch.search.internal.sqlite.appUsage.AppUsageEvent).\n Expected:\n$_infoAppUsageEvent\n Found:\n$_existingAppUsageEvent")
        }
        val _columnsAppUsageStats: HashMap<String, TableInfo.Column> = HashMap(3)
        _columnsAppUsageStats.put("package_name", TableInfo.Column("package_name", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppUsageStats.put("screen_uptime", TableInfo.Column("screen_uptime", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppUsageStats.put("last_usage_timestamp", TableInfo.Column("last_usage_timestamp",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppUsageStats: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesAppUsageStats: HashSet<TableInfo.Index> = HashSet(0)
        val _infoAppUsageStats: TableInfo = TableInfo("app_usage_stats", _columnsAppUsageStats,
            _foreignKeysAppUsageStats, _indicesAppUsageStats)
        val _existingAppUsageStats: TableInfo = TableInfo.read(db, "app_usage_stats")
        if (!_infoAppUsageStats.equals(_existingAppUsageStats)) {
          return RoomOpenHelper.ValidationResult(false,
              "app_usage_stats(io.branch.search.internal.sqlite.appUsage.AppUsageStats).\n Expected:\n$_infoAppUsageStats\n Found:\n$_existingAppUsageStats")
        }
        val _columnsUnifiedVirtualRequests: HashMap<String, TableInfo.Column> = HashMap(6)
        _columnsUnifiedVirtualRequests.put("request_id", TableInfo.Column("request_id", "TEXT", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedVirtualRequests.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedVirtualRequests.put("request_type", TableInfo.Column("request_type", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedVirtualRequests.put("query", TableInfo.Column("query", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedVirtualRequests.put("normalized_query", TableInfo.Column("normalized_query",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedVirtualRequests.put("analytics_window_id",
            TableInfo.Column("analytics_window_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUnifiedVirtualRequests: HashSet<TableInfo.ForeignKey> = HashSet(0)
        // Two non-unique indices are expected here, one on request_id and one on timestamp, both
        // created in createAllTables.
        val _indicesUnifiedVirtualRequests: HashSet<TableInfo.Index> = HashSet(2)
        _indicesUnifiedVirtualRequests.add(TableInfo.Index("index_unified_virtual_requests_request_id",
            false, listOf("request_id"), listOf("ASC")))
        _indicesUnifiedVirtualRequests.add(TableInfo.Index("index_unified_virtual_requests_timestamp",
            false, listOf("timestamp"), listOf("ASC")))
        val _infoUnifiedVirtualRequests: TableInfo = TableInfo("unified_virtual_requests",
            _columnsUnifiedVirtualRequests, _foreignKeysUnifiedVirtualRequests,
            _indicesUnifiedVirtualRequests)
        val _existingUnifiedVirtualRequests: TableInfo = TableInfo.read(db,
            "unified_virtual_requests")
        if (!_infoUnifiedVirtualRequests.equals(_existingUnifiedVirtualRequests)) {
          return RoomOpenHelper.ValidationResult(false,
              "unified_virtual_requests(io.branch.search.internal.sqlite.analytics.UnifiedVirtualRequest).\n Expected:\n$_infoUnifiedVirtualRequests\n Found:\n$_existingUnifiedVirtualRequests")
        }
        val _columnsUnifiedEntities: HashMap<String, TableInfo.Column> = HashMap(7)
        _columnsUnifiedEntities.put("request_id", TableInfo.Column("request_id", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedEntities.put("result_id", TableInfo.Column("result_id", "INTEGER", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedEntities.put("entity_id", TableInfo.Column("entity_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedEntities.put("package_id", TableInfo.Column("package_id", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedEntities.put("shortcut_id", TableInfo.Column("shortcut_id", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedEntities.put("user_id", TableInfo.Column("user_id", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedEntities.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUnifiedEntities: HashSet<TableInfo.ForeignKey> = HashSet(1)
        // ForeignKey arguments are referenced table, on-delete action, on-update action, local
        // columns and referenced columns; they match the CASCADE and NO ACTION clauses in the
        // CREATE TABLE for unified_entities.
        _foreignKeysUnifiedEntities.add(TableInfo.ForeignKey("unified_virtual_requests", "CASCADE",
            "NO ACTION", listOf("request_id"), listOf("request_id")))
        val _indicesUnifiedEntities: HashSet<TableInfo.Index> = HashSet(1)
        _indicesUnifiedEntities.add(TableInfo.Index("index_unified_entities_request_id", false,
            listOf("request_id"), listOf("ASC")))
        val _infoUnifiedEntities: TableInfo = TableInfo("unified_entities", _columnsUnifiedEntities,
            _foreignKeysUnifiedEntities, _indicesUnifiedEntities)
        val _existingUnifiedEntities: TableInfo = TableInfo.read(db, "unified_entities")
        if (!_infoUnifiedEntities.equals(_existingUnifiedEntities)) {
          return RoomOpenHelper.ValidationResult(false,
              "unified_entities(io.branch.search.internal.sqlite.analytics.UnifiedEntity).\n Expected:\n$_infoUnifiedEntities\n Found:\n$_existingUnifiedEntities")
        }
        val _columnsUnifiedImpressions: HashMap<String, TableInfo.Column> = HashMap(7)
        _columnsUnifiedImpressions.put("request_id", TableInfo.Column("request_id", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedImpressions.put("result_id", TableInfo.Column("result_id", "INTEGER", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedImpressions.put("entity_id", TableInfo.Column("entity_id", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedImpressions.put("area", TableInfo.Column("area", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // start_time and duration take key positions 3 and 4, after request_id and result_id,
        // matching the four-column primary key of unified_impressions.
        _columnsUnifiedImpressions.put("start_time", TableInfo.Column("start_time", "INTEGER", true,
            3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedImpressions.put("duration", TableInfo.Column("duration", "INTEGER", true, 4,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnifiedImpressions.put("analytics_window_id", TableInfo.Column("analytics_window_id",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUnifiedImpressions: HashSet<TableInfo.ForeignKey> = HashSet(1)
        _foreignKeysUnifiedImpressions.add(TableInfo.ForeignKey("unified_virtual_requests", "CASCADE",
            "NO ACTION", listOf("request_id"), listOf("request_id")))
        val _indicesUnifiedImpressions: HashSet<TableInfo.Index> = HashSet(1)
        _indicesUnifiedImpressions.add(TableInfo.Index("index_unified_impressions_request_id", false,
            listOf("request_id"), listOf("ASC")))
        val _infoUnifiedImpressions: TableInfo = TableInfo("unified_impressions",
            _columnsUnifiedImpressions, _foreignKeysUnifiedImpressions, _indicesUnifiedImpressions)
        val _existingUnifiedImpressions: TableInfo = TableInfo.read(db, "unified_impressions")
        if (!_infoUnifiedImpressions.equals(_existingUnifiedImpressions)) {
          return RoomOpenHelper.ValidationResult(false,
              "unified_impressions(io.branch.search.internal.sqlite.analytics.UnifiedImpression).\n Expected:\n$_infoUnifiedImpressions\n Found:\n$_existingUnifiedImpressions")
        }
        val _columnsTrackingStatusHistory: HashMap<String, TableInfo.Column> = HashMap(2)
        _columnsTrackingStatusHistory.put("status", TableInfo.Column("status", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackingStatusHistory.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTrackingStatusHistory: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesTrackingStatusHistory: HashSet<TableInfo.Index> = HashSet(0)
        val _infoTrackingStatusHistory: TableInfo = TableInfo("tracking_status_history",
            _columnsTrackingStatusHistory, _foreignKeysTrackingStatusHistory,
            _indicesTrackingStatusHistory)
        val _existingTrackingStatusHistory: TableInfo = TableInfo.read(db, "tracking_status_history")
        if (!_infoTrackingStatusHistory.equals(_existingTrackingStatusHistory)) {
          return RoomOpenHelper.ValidationResult(false,
              "tracking_status_history(io.branch.search.internal.sqlite.aggregates.HistoricalTrackingStatus).\n Expected:\n$_infoTrackingStatusHistory\n Found:\n$_existingTrackingStatusHistory")
        }
        val _columnsInvalidLinks: HashMap<String, TableInfo.Column> = HashMap(5)
        // user_id gets key position 2 and linking position 1 below, since the table's key is
        // PRIMARY KEY(linking, user_id), not the column declaration order.
        _columnsInvalidLinks.put("user_id", TableInfo.Column("user_id", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvalidLinks.put("app_store_id", TableInfo.Column("app_store_id", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvalidLinks.put("linking", TableInfo.Column("linking", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvalidLinks.put("validation_timestamp",
            TableInfo.Column("validation_timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvalidLinks.put("should_retry", TableInfo.Column("should_retry", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysInvalidLinks: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesInvalidLinks: HashSet<TableInfo.Index> = HashSet(0)
        val _infoInvalidLinks: TableInfo = TableInfo("invalid_links", _columnsInvalidLinks,
            _foreignKeysInvalidLinks, _indicesInvalidLinks)
        val _existingInvalidLinks: TableInfo = TableInfo.read(db, "invalid_links")
        if (!_infoInvalidLinks.equals(_existingInvalidLinks)) {
          return RoomOpenHelper.ValidationResult(false,
              "invalid_links(io.branch.search.internal.sqlite.InvalidLinks).\n Expected:\n$_infoInvalidLinks\n Found:\n$_existingInvalidLinks")
        }
        // Reached only when all eleven tables matched; a null message means no error text.
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "5bf34a7ed14575739917ad0cf9f3aa62", "539a155f6449f0fc3cbb6bcf7368c5a1")
    // The configuration carries the context, the file name from the Room config and the callback
    // built above.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    // The `!!` throws if the Room config has no open-helper factory; the factory decides which
    // SQLite implementation backs the connection.
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory!!.create(_sqliteConfig)
    return _helper
  }

  /**
   * Change tracking covers the same eleven tables; the two maps are empty because there are no FTS
   * shadow tables or views to map.
   */
  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "local_packages", "local_entities",
        "app_clicks", "search_clicks", "app_usage_event", "app_usage_stats",
        "unified_virtual_requests", "unified_entities", "unified_impressions",
        "tracking_status_history", "invalid_links")
  }

  /**
   * Deletes every row of the eleven tables in one transaction, then checkpoints the WAL and
   * vacuums so the file shrinks; the tables and room_master_table stay in place.
   */
  public override fun clearAllTables() {
    // Room rejects this call on the main thread, since the deletes, checkpoint and VACUUM block on
    // disk I/O.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      // Postpones foreign-key checks to commit time, so the deletes may run in any order inside
      // the transaction without failing midway.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
      _db.execSQL("DELETE FROM `local_packages`")
      _db.execSQL("DELETE FROM `local_entities`")
      _db.execSQL("DELETE FROM `app_clicks`")
      _db.execSQL("DELETE FROM `search_clicks`")
      _db.execSQL("DELETE FROM `app_usage_event`")
      _db.execSQL("DELETE FROM `app_usage_stats`")
      // Deleting the parent rows also cascades to unified_entities and unified_impressions; their
      // own DELETE statements below then find little or nothing left.
      _db.execSQL("DELETE FROM `unified_virtual_requests`")
      _db.execSQL("DELETE FROM `unified_entities`")
      _db.execSQL("DELETE FROM `unified_impressions`")
      _db.execSQL("DELETE FROM `tracking_status_history`")
      _db.execSQL("DELETE FROM `invalid_links`")
      // Without this mark, endTransaction rolls back and every table keeps its rows.
      super.setTransactionSuccessful()
    } finally {
      // Always ends the transaction, even if a DELETE threw, so the connection is not left inside
      // an open transaction.
      super.endTransaction()
      // A full checkpoint writes the WAL contents back into the main file before VACUUM runs; the
      // returned cursor is closed at once because its rows are not needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // VACUUM cannot run inside a transaction, so it is skipped when this call was nested in an
      // outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports, so Room can check
   * that every needed type converter was supplied when the database is built.
   */
  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
    _typeConvertersMap.put(LocalPackageDao::class.java, LocalPackageDaoImpl.getRequiredConverters())
    // BaseShortcutDao is served by ShortcutDao, the same class getTaskDao creates, so its
    // converters come from there.
    _typeConvertersMap.put(BaseShortcutDao::class.java, ShortcutDao.getRequiredConverters())
    _typeConvertersMap.put(AnalyticsDao::class.java, AnalyticsDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(TrackingStatusHistoryDao::class.java,
        TrackingStatusHistoryDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(AppUsageEventDao::class.java, AppUsageEventDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(AppUsageStatsDao::class.java, AppUsageStatsDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(InvalidLinksDao::class.java, InvalidLinkDaoImpl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so the set stays empty.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations are declared, so this list stays empty and any version change must be
   * handled by migrations supplied through the builder.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Double-checked lazy creation: the unlocked read returns the cached instance on the fast path,
   * and the lock makes sure two threads racing on the first call create only one instance.
   */
  public override fun getLocalPackageDao(): LocalPackageDao {
    if (_localPackageDao != null) {
      return _localPackageDao!!
    } else {
      synchronized(this) {
        // Checked again under the lock because another thread may have created the instance
        // between the unlocked read and taking the lock.
        if(_localPackageDao == null) {
          _localPackageDao = LocalPackageDaoImpl(this)
        }
        return _localPackageDao!!
      }
    }
  }

  /**
   * Returns the BaseShortcutDao implementation, backed by ShortcutDao and created once with the
   * same locking pattern as getLocalPackageDao.
   */
  public override fun getTaskDao(): BaseShortcutDao {
    if (_baseShortcutDao != null) {
      return _baseShortcutDao!!
    } else {
      synchronized(this) {
        if(_baseShortcutDao == null) {
          _baseShortcutDao = ShortcutDao(this)
        }
        return _baseShortcutDao!!
      }
    }
  }

  /**
   * Single shared AnalyticsDaoImpl for the database, created on first call under the lock on this
   * object.
   */
  public override fun getAnalyticsDao(): AnalyticsDao {
    if (_analyticsDao != null) {
      return _analyticsDao!!
    } else {
      synchronized(this) {
        if(_analyticsDao == null) {
          _analyticsDao = AnalyticsDaoImpl(this)
        }
        return _analyticsDao!!
      }
    }
  }

  /**
   * Returns the TrackingStatusHistoryDao, created once as TrackingStatusHistoryDaoImpl and cached
   * in _trackingStatusHistoryDao.
   */
  public override fun getAggregatesDao(): TrackingStatusHistoryDao {
    if (_trackingStatusHistoryDao != null) {
      return _trackingStatusHistoryDao!!
    } else {
      synchronized(this) {
        if(_trackingStatusHistoryDao == null) {
          _trackingStatusHistoryDao = TrackingStatusHistoryDaoImpl(this)
        }
        return _trackingStatusHistoryDao!!
      }
    }
  }

  /**
   * Returns the AppUsageEventDao, cached in _appUsageEventDao with the same once-only creation.
   */
  public override fun getAppUsageDao(): AppUsageEventDao {
    if (_appUsageEventDao != null) {
      return _appUsageEventDao!!
    } else {
      synchronized(this) {
        if(_appUsageEventDao == null) {
          _appUsageEventDao = AppUsageEventDaoImpl(this)
        }
        return _appUsageEventDao!!
      }
    }
  }

  /**
   * Returns an AppUsageStatsDao backed by AppUsageStatsDaoImpl and cached in _appUsageStatsDao,
   * independent of the cache used by getAppUsageDao.
   */
  public override fun getAppUsageEventDao(): AppUsageStatsDao {
    if (_appUsageStatsDao != null) {
      return _appUsageStatsDao!!
    } else {
      synchronized(this) {
        if(_appUsageStatsDao == null) {
          _appUsageStatsDao = AppUsageStatsDaoImpl(this)
        }
        return _appUsageStatsDao!!
      }
    }
  }

  /**
   * Returns the InvalidLinksDao, created once as InvalidLinkDaoImpl; every DAO getter in this
   * class locks on the same object, so first calls to different getters also wait on one another.
   */
  public override fun getInvalidLinkDao(): InvalidLinksDao {
    if (_invalidLinksDao != null) {
      return _invalidLinksDao!!
    } else {
      synchronized(this) {
        if(_invalidLinksDao == null) {
          _invalidLinksDao = InvalidLinkDaoImpl(this)
        }
        return _invalidLinksDao!!
      }
    }
  }
}
