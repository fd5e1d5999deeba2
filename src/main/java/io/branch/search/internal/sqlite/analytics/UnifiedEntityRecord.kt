/*
 * Holds one analytics row for a request's result, keyed by request and result id, with the
 * entity's optional package, shortcut and user ids.
 */
package io.branch.search.internal.sqlite.analytics

/**
 * One row of the unified_entities table: a result of a virtual request.
 */
class UnifiedEntityRecord(
    @JvmField val requestId: String,
    @JvmField val resultId: Int,
    @JvmField val entityId: String?,
    entityPackage: String?,
    entityShortcutId: String?,
    entityUserId: Long?,
    @JvmField val timestamp: Long
) {
    @JvmField val packageId = entityPackage
    @JvmField val shortcutId = entityShortcutId
    @JvmField val userId = entityUserId

    companion object {
        /**
         * Composite key, so a request holds at most one row per result id; only the entity,
         * package, shortcut and user columns may be null.
         */
        @JvmField
        val TABLE_SCHEMA = "`request_id` TEXT NOT NULL, `result_id` INTEGER NOT NULL, `entity_id` TEXT, `package_id` TEXT, `shortcut_id` TEXT, `user_id` INTEGER, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`request_id`, `result_id`)"
    }
}
