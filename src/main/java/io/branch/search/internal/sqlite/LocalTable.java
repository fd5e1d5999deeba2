package io.branch.search.internal.sqlite;

import androidx.annotation.NonNull;

/**
 * Enum of all tables present.
 */
public enum LocalTable {
    /**
     * The {@link LocalPackage} table.
     */
    local_packages(
            "`package_name` TEXT NOT NULL, `user_id` INTEGER NOT NULL, `original_name` TEXT NOT NULL, `normalized_name` TEXT NOT NULL, `case_sensitive_normalized_name` TEXT NOT NULL, `relabeled_name` TEXT, `normalized_relabeled_name` TEXT, `case_sensitive_normalized_relabeled_name` TEXT, `is_installed` BOOLEAN NOT NULL, `first_installed_date` INTEGER, `installed_date` INTEGER, `uninstalled_date` INTEGER, `uninstall_count` INTEGER, PRIMARY KEY(`package_name`, `user_id`)",
            true
    ),

    /**
     * The {@link LocalShortcut} table.
     */
    local_entities(
            LocalShortcut.CREATE_SQL,
            true
    ),

    /**
     * The {@link io.branch.search.internal.sqlite.analytics.SearchClickRecord} table.
     */
    search_clicks(
            "`session_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `request_id` TEXT NOT NULL, `result_id` INTEGER NOT NULL, `package_name` TEXT NOT NULL, `entity_id` TEXT,PRIMARY KEY(`timestamp`)"),

    /**
     * The {@link io.branch.search.internal.sqlite.analytics.AppClickRecord} table.
     */
    app_clicks(
            "`session_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `request_id` TEXT NOT NULL, `package_name` TEXT NOT NULL,PRIMARY KEY(`timestamp`)"),

    /**
     * The app usage events table.
     */
    app_usage_events(
            "`package_name` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `event_type` INTEGER NOT NULL, `class_name` TEXT, PRIMARY KEY(`package_name`, `timestamp`, `event_type`, `class_name`)"),

    /**
     * The app usage stats table.
     */
    app_usage_stats(
            "`package_name` TEXT NOT NULL, `screen_uptime` INTEGER NOT NULL, `last_usage_timestamp` INTEGER NOT NULL, PRIMARY KEY(`package_name`)",
            true),

    /**
     * The invalid links table.
     */
    invalid_links(
            "`user_id` INTEGER NOT NULL, `linking` TEXT NOT NULL, `app_store_id` TEXT NOT NULL, `validation_timestamp` INTEGER NOT NULL, `should_retry` BOOLEAN NOT NULL, PRIMARY KEY(`linking`, `user_id`)",
            true),

    /**
     * The {@link io.branch.search.internal.sqlite.analytics.UnifiedVirtualRequestRecord} table.
     */
    unified_virtual_requests(
            io.branch.search.internal.sqlite.analytics.UnifiedVirtualRequestRecord.TABLE_SCHEMA),

    /**
     * The {@link io.branch.search.internal.sqlite.analytics.UnifiedImpressionRecord} table.
     */
    unified_impressions(
            io.branch.search.internal.sqlite.analytics.UnifiedImpressionRecord.TABLE_SCHEMA),

    /**
     * The {@link io.branch.search.internal.sqlite.analytics.UnifiedEntity} table.
     */
    unified_entities(
            io.branch.search.internal.sqlite.analytics.UnifiedEntityRecord.TABLE_SCHEMA),

    /**
     * The tracking status history table.
     */
    tracking_status_history(
            "`status` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL,PRIMARY KEY(`timestamp`)"
    );

    /**
     * A helper method to return all tables in the schema.
     *
     * @return the tables
     */
    @NonNull
    public static LocalTable[] allTables() {
        // Lists every constant by hand in declaration order. A new constant must also be added
        // here, because this array is not built from values().
        return new LocalTable[]{
                local_packages,
                local_entities,
                search_clicks,
                app_clicks,
                app_usage_events,
                app_usage_stats,
                invalid_links,
                unified_virtual_requests,
                unified_impressions,
                unified_entities,
                tracking_status_history
        };
    }

    /**
     * Column and constraint list placed inside the parentheses of CREATE TABLE. It never contains
     * the table name.
     */
    public final String definition;
    public final boolean recreateOnMigrate;

    /**
     * Builds the table.
     *
     * @param definition        the definition string
     * @param recreateOnMigrate the migration flag of this table
     */
    LocalTable(@NonNull String definition, boolean recreateOnMigrate) {
        this.definition = definition;
        this.recreateOnMigrate = recreateOnMigrate;
    }

    /**
     * Builds the table.
     *
     * @param definition the definition string
     */
    LocalTable(@NonNull String definition) {
        this.definition = definition;
        // Tables built with this constructor always keep recreateOnMigrate false.
        this.recreateOnMigrate = false;
    }

    /**
     * Creates the SQL that deletes all rows of this table.
     *
     * @return the SQL
     */
    @NonNull
    public String deleteAllSql() {
        // With no WHERE clause every row is removed, while the table and its schema stay.
        return "DELETE FROM `" + getTableName() + "`";
    }

    /**
     * Creates the appropriate create SQL.
     *
     * @return the SQL create string
     */
    @NonNull
    public String createSql() {
        StringBuilder builder = new StringBuilder();
        // IF NOT EXISTS makes a repeated call a no-op. An existing table keeps its old columns
        // even if definition has changed.
        builder.append("CREATE TABLE IF NOT EXISTS `");
        builder.append(getTableName());
        builder.append("` (");
        // For tracking_status_history this yields "CREATE TABLE IF NOT EXISTS
        // `tracking_status_history` (`status` INTEGER NOT NULL, `timestamp` INTEGER NOT
        // NULL,PRIMARY KEY(`timestamp`))".
        builder.append(definition);
        builder.append(")");
        return builder.toString();
    }

    /**
     * Returns the table name. {@link #toString()}
     *
     * @return the table name
     */
    @NonNull
    public String getTableName() {
        // The enum's toString is the constant name, so renaming a constant renames the SQL table.
        // It also breaks LocalTable.valueOf on whitelist names already saved in preferences.
        return toString();
    }
}
