/*
 * Builds the list of SQL statements that bring stored databases and their tables from a recorded
 * schema version up to version 9. Migrations sit in two maps: one grouped by database name, which
 * applies whatever tables are passed, and one keyed by LocalTable, which applies only to the
 * tables the caller names. getMigrations forwards to getMigrationsInRange with its default upper
 * bound, which filters both maps by version and concatenates the matching statements. The result
 * is grouped by source rather than sorted by version, so it must be executed in the returned
 * order.
 */
@file:JvmName("SqliteMigrations")

package io.branch.search.internal.rawsqlite

import io.branch.search.internal.sqlite.LocalTable
import io.branch.search.internal.sqlite.LocalTable.app_clicks
import io.branch.search.internal.sqlite.LocalTable.app_usage_events
import io.branch.search.internal.sqlite.LocalTable.app_usage_stats
import io.branch.search.internal.sqlite.LocalTable.invalid_links
import io.branch.search.internal.sqlite.LocalTable.local_packages
import io.branch.search.internal.sqlite.LocalTable.search_clicks
import io.branch.search.internal.sqlite.LocalTable.tracking_status_history
import io.branch.search.internal.sqlite.LocalTable.unified_impressions
import io.branch.search.internal.sqlite.LocalTable.unified_virtual_requests

/**
 * Versioned migrations for databases stored outside of the [LocalTable] framework (like the
 * setup-teardown or scheduled queries databases) and for [LocalTable] tables. Migrations from one
 * version to another are stored right here and merged by version.
 *
 * Be very, very careful when changing this file, because you could corrupt our client DBs.
 */
internal fun getMigrations(tables: Collection<LocalTable>, fromVersion: Int) = getMigrationsInRange(tables, fromVersion)

/**
 * The range excludes fromVersion and includes toVersion. With fromVersion 5 it becomes 6..9, which
 * yields the v8 ALTER of scheduled_query_execution_history plus, for a requested
 * unified_impressions, its v6 rebuild and v7 column. With fromVersion 9 or higher the range is
 * empty and nothing is returned, while 0 or any negative value selects every migration. A
 * migration numbered above 9 is filtered out unless this default is raised as well.
 */
private fun getMigrationsInRange(tables: Collection<LocalTable>, fromVersion: Int, toVersion: Int = 9): Collection<String> {
    // Statements are appended in the order they are found, and the caller receives this same list
    // typed as a Collection.
    val statements = mutableListOf<String>()
    /* For specific databases currently supported by this file, we list all corresponding migrations */
    migrationsByName.values.flatten().filter { it.version in (fromVersion + 1)..toVersion }.forEach {
        // Name-grouped migrations do not depend on the tables argument and apply whenever their
        // version is in range, even for an empty collection. Their order follows the map's
        // insertion order and then each list's order: v3 setup-teardown, then v5 and v8 scheduled
        // queries.
        statements.addAll(it.statements)
    }
    /* Additionally, for interested tables, we check their existing migrations */
    tables.forEach { table ->
        migrationsByTable[table]?.filter { it.version in (fromVersion + 1)..toVersion }?.forEach {
            // A table with no entry in migrationsByTable yields null here and adds nothing. A
            // table passed twice adds its statements twice, because nothing removes duplicates.
            // The v2 migrations drop and recreate their tables, which discards existing rows. The
            // v6 migrations copy rows into a new table, drop the old one and rename the copy, and
            // INSERT OR IGNORE drops rows that collide on the new key. For example, two app_clicks
            // rows with the same timestamp leave only the first.
            statements.addAll(it.statements)
        }
    }
    // An empty list means no statement in either map falls in the range for the tables given.
    return statements
}

/**
 * Only the values of this map are read, so the names label the groups but do not select them. The
 * v3 and v5 CREATE statements use IF NOT EXISTS and leave existing tables unchanged. The v8 ADD
 * COLUMN has no such guard, and SQLite rejects it if the column already exists, so it relies on
 * the stored version being accurate. tracking_status_history created at v5 is rebuilt again by its
 * v6 table migration when that table is requested.
 */
private val migrationsByName = mapOf(
    "SETUP_TEARDOWN_MIGRATION" to listOf(
        Migration(
            version = 3,
            statements = listOf(
                """CREATE TABLE IF NOT EXISTS `internal_setup_teardown` (
                    `id` TEXT,
                    `phase` TEXT,
                    `position` INTEGER,
                    `query` TEXT,
                    `binds` TEXT,
                    `repeat_binds` INTEGER)"""
            )
        )
    ),

    "SCHEDULED_QUERIES" to listOf(
        Migration(
            version = 5,
            statements = listOf(
                """CREATE TABLE IF NOT EXISTS `tracking_status_history` (
                    `status` INTEGER NOT NULL,
                    `timestamp` INTEGER NOT NULL,
                    PRIMARY KEY (timestamp))""",
                """CREATE TABLE IF NOT EXISTS `scheduled_query_execution_history` (
                    `query_id` INTEGER NOT NULL,
                    `timestamp` INTEGER NOT NULL,
                    `error` TEXT,
                    PRIMARY KEY (query_id, timestamp))""",
                """CREATE TABLE IF NOT EXISTS `scheduled_queries` (
                    `query_id` INTEGER NOT NULL,
                    `query` TEXT NOT NULL,
                    `bindings` TEXT,
                    `should_execute_now_query` TEXT NOT NULL,
                    `should_execute_now_query_bindings` TEXT,
                    `weight` INTEGER NOT NULL,
                    `transaction_group_id` INTEGER,
                    `uses_cursor` INTEGER NOT NULL,
                    PRIMARY KEY (query_id))"""
            )
        ),
        Migration(
            version = 8,
            statements = listOf(
                "ALTER TABLE scheduled_query_execution_history ADD COLUMN `duration` INTEGER DEFAULT -1 NOT NULL"
            )
        )
    )
)

// @formatter:off
@Suppress("UNCHECKED_CAST")
private val migrationsByTable = mapOf(
    app_usage_stats to listOf(
        /* v2 */ Migration(2, listOf(
            """DROP TABLE app_usage_stats""",
            """CREATE TABLE `app_usage_stats` (
                `package_name` TEXT NOT NULL,
                `screen_uptime` INTEGER NOT NULL,
                `last_usage_timestamp` INTEGER NOT NULL,
                PRIMARY KEY(`package_name`)
            )"""))
    ),

    app_usage_events to listOf(
        /* v2 */ Migration(2, listOf(
            """DROP TABLE app_usage_events""",
            """CREATE TABLE `app_usage_events` (
                    `package_name` TEXT NOT NULL,
                    `timestamp` INTEGER NOT NULL,
                    `event_type` INTEGER NOT NULL,
                    `class_name` TEXT,
                    PRIMARY KEY(`package_name`, `timestamp`, `event_type`, `class_name`)
            )"""))
    ),

    local_packages to listOf(
        /* v2 */ Migration(2, listOf(
            """DROP TABLE local_packages""",
            """CREATE TABLE 'local_packages' (
                    `package_name` TEXT NOT NULL,
                    `user_id` INTEGER NOT NULL,
                    `original_name` TEXT NOT NULL,
                    `normalized_name` TEXT NOT NULL,
                    `case_sensitive_normalized_name` TEXT NOT NULL,
                    `is_installed` BOOLEAN NOT NULL,
                    `first_installed_date` INTEGER,
                    `installed_date` INTEGER,
                    `uninstalled_date` INTEGER,
                    `uninstall_count` INTEGER,
                    PRIMARY KEY(`package_name`, `user_id`)
            )""")),
        /* v4 */ Migration(4, listOf(
            "ALTER TABLE local_packages ADD COLUMN `relabeled_name` TEXT",
            "ALTER TABLE local_packages ADD COLUMN `normalized_relabeled_name` TEXT",
            "ALTER TABLE local_packages ADD COLUMN `case_sensitive_normalized_relabeled_name` TEXT"
        ))
    ),

    unified_impressions to listOf(
        /* v6 */ Migration(6, listOf(
            """CREATE TABLE `new_unified_impressions`(
                    `request_id` TEXT NOT NULL,
                    `result_id` INTEGER NOT NULL,
                    `entity_id` TEXT,
                    `area` FLOAT NOT NULL,
                    `start_time` INTEGER NOT NULL,
                    `duration` INTEGER NOT NULL,
                    PRIMARY KEY(`request_id`, `result_id`, `start_time`, `duration`)
                    )""",
            """INSERT OR IGNORE INTO new_unified_impressions(
                    request_id,
                    result_id,
                    entity_id,
                    area,
                    start_time,
                    duration)
                    SELECT request_id, result_id, entity_id, area, start_time, duration FROM unified_impressions""",
            "DROP TABLE unified_impressions",
            "ALTER TABLE new_unified_impressions RENAME TO unified_impressions"
        )),
        /* v7 */ Migration(7, listOf(
            "ALTER TABLE unified_impressions ADD COLUMN `analytics_window_id` TEXT"
        ))
    ),
    app_clicks to listOf(
        /* v6 */ Migration(6, listOf(
            """CREATE TABLE `new_app_clicks`(
                    `session_id` TEXT NOT NULL,
                    `timestamp` INTEGER NOT NULL,
                    `request_id` TEXT NOT NULL,
                    `package_name` TEXT NOT NULL,
                    PRIMARY KEY(`timestamp`)
                    )""",
            """INSERT OR IGNORE INTO new_app_clicks(
                    session_id,
                    timestamp,
                    request_id,
                    package_name)
                    SELECT session_id, timestamp, request_id, package_name FROM app_clicks""",
            "DROP TABLE app_clicks",
            "ALTER TABLE new_app_clicks RENAME TO app_clicks"
        ))
    ),
    search_clicks to listOf(
        /* v6 */ Migration(6, listOf(
            """CREATE TABLE `new_search_clicks`(
                    `session_id` TEXT NOT NULL,
                    `timestamp` INTEGER NOT NULL,
                    `request_id` TEXT NOT NULL,
                    `result_id` INTEGER NOT NULL,
                    `package_name` TEXT NOT NULL,
                    `entity_id` TEXT,
                    PRIMARY KEY(`timestamp`)
                    )""",
            """INSERT OR IGNORE INTO new_search_clicks(
                    session_id,
                    timestamp,
                    request_id,
                    result_id,
                    package_name,
                    entity_id)
                    SELECT session_id, timestamp, request_id, result_id, package_name, entity_id FROM search_clicks""",
            "DROP TABLE search_clicks",
            "ALTER TABLE new_search_clicks RENAME TO search_clicks"
        ))
    ),
    tracking_status_history to listOf(
        /* v6 */ Migration(6, listOf(
            """CREATE TABLE `new_tracking_status_history`(
                    `status` INTEGER NOT NULL,
                    `timestamp` INTEGER NOT NULL,
                    PRIMARY KEY(`timestamp`)
                    )""",
            """INSERT OR IGNORE INTO new_tracking_status_history(
                    status,
                    timestamp)
                    SELECT status, timestamp FROM tracking_status_history""",
            "DROP TABLE tracking_status_history",
            "ALTER TABLE new_tracking_status_history RENAME TO tracking_status_history"
        ))
    ),
    unified_virtual_requests to listOf(
        /* v7 */ Migration(7, listOf(
            "ALTER TABLE unified_virtual_requests ADD COLUMN `analytics_window_id` TEXT"
        ))
    ),
    invalid_links to listOf(
        /* v9 */ Migration(9, listOf(
            """CREATE TABLE IF NOT EXISTS `invalid_links`(
                    `user_id` INTEGER NOT NULL,
                    `app_store_id` TEXT NOT NULL,
                    `linking` TEXT NOT NULL,
                    `validation_timestamp` INTEGER NOT NULL,
                    `should_retry` BOOLEAN NOT NULL,
                    PRIMARY KEY(`linking`, `user_id`)
                    )"""
        ))
    )
)
// @formatter:on
