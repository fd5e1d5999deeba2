/*
 * Reads every row of a LocalTable through the matching DAO of the given SqliteDatabase; since the
 * when has no else branch, adding a constant to LocalTable fails compilation until it is mapped
 * here.
 */
@file:JvmName("TableQueries")

package io.branch.search.internal.sqlite

internal fun LocalTable.queryTable(sqLiteDB: SqliteDatabase): List<Any> = when (this) {
    LocalTable.local_packages -> sqLiteDB.packagesDao.all
    LocalTable.local_entities-> sqLiteDB.localDao.all
    LocalTable.search_clicks -> sqLiteDB.analyticsDao.searchClicks
    LocalTable.app_clicks -> sqLiteDB.analyticsDao.appClicks
    LocalTable.app_usage_events -> sqLiteDB.appUsageDao.allEvents
    LocalTable.app_usage_stats -> sqLiteDB.appUsageStatsDao.allStats
    LocalTable.unified_virtual_requests -> sqLiteDB.analyticsDao.unifiedVirtualRequests
    LocalTable.unified_impressions -> sqLiteDB.analyticsDao.unifiedImpressions
    LocalTable.unified_entities -> sqLiteDB.analyticsDao.unifiedEntities
    LocalTable.tracking_status_history -> sqLiteDB.aggregatesDao.all
    // InvalidLinksDao returns its rows through getAll, the same query its change observer
    // re-reads.
    LocalTable.invalid_links -> sqLiteDB.invalidLinksDao.getAll()
}
