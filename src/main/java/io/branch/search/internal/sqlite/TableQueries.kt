package io.branch.search.internal.sqlite

/**
 * The when must stay exhaustive: a new LocalTable value fails to compile until it gets a branch
 * here. Each branch returns every row of its table.
 */
internal fun LocalTable.queryTable(sqLiteDB: SqliteDatabase): List<Any> = when (this) {
    LocalTable.local_packages -> sqLiteDB.localPackages().all()
    LocalTable.local_entities-> sqLiteDB.localShortcuts().all()
    LocalTable.search_clicks -> sqLiteDB.analytics().fullSearchClicks()
    LocalTable.app_clicks -> sqLiteDB.analytics().fullAppClicks()
    LocalTable.app_usage_events -> sqLiteDB.appUsageEvent().all()
    LocalTable.app_usage_stats -> sqLiteDB.appUsageStats().all()
    LocalTable.unified_virtual_requests -> sqLiteDB.analytics().fullRequest()
    LocalTable.unified_impressions -> sqLiteDB.analytics().fullImpressions()
    LocalTable.unified_entities -> sqLiteDB.analytics().fullEntities()
    LocalTable.tracking_status_history -> sqLiteDB.historicalTrackingStatus().all()
    LocalTable.invalid_links -> sqLiteDB.getInvalidLinksDao().getAll()
}
