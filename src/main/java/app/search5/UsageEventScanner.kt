/*
 * Turns the system's usage events in one time window into usage timestamps for the current user's
 * matching shortcuts. A single pass over foreground and shortcut-invocation events builds a list
 * of shortcut/time pairs. A foreground event maps to an app component shortcut. A shortcut
 * invocation is held as the pending AppTotal entry of the app last brought forward. It is
 * committed when another app or the launcher comes forward, or when the events run out. The pairs
 * are then appended to existing or new ShortcutUsage records, which are written back in one put
 * while AppUsageUpdater holds a store transaction.
 */
package app.search5

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import app.search3.ShortcutTypes
import com.bumptech.glide.c_2
import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.branch.search.sesame_lite.internal.ShortcutUsage
import io.objectbox.kotlin.query
import io.objectbox.query.QueryBuilder

/**
 * Scans [UsageStatsManager.queryEvents] within a time window
 * and appends the matching event times to the usage stats times
 * of the matched [ShortcutUsage] objects.
 *
 * Foreground events are assigned to the matching app component shortcut,
 * or else to the default app component of the app.
 * Shortcut invocations that follow the app's foreground event
 * are assigned to the invoked shortcut.
 */
class UsageEventScanner(
    private val updater: AppUsageUpdater,
    private val usageStats: UsageStatsManager,
    private val beginTime: Long,
    private val endTime: Long,
    private val userSerial: Long
) : Runnable {

    override fun run() {
        val logger = SearchConfigHolder.config
        // Events from this package are never matched to shortcuts and only serve as commit points;
        // when it is null, every package is eligible.
        val packageName = c_2.defaultHomeComponent(updater.context)?.packageName

        val events = usageStats.queryEvents(beginTime, endTime)

        if (logger.level.ordinal >= 3) {
            logger.writer.debug(
                TAG,
                "Starting scan of UsageEvents; userSerial=$userSerial, launcherPkg=$packageName: " +
                    "timeframe: ${formatTimestamp(beginTime)} - ${formatTimestamp(endTime)}"
            )
        }

        val db = updater.databaseLazy.value
        val eventTypes = arrayOf(UsageEvents.Event.MOVE_TO_FOREGROUND, UsageEvents.Event.SHORTCUT_INVOCATION)
        // getNextEvent refills this one instance on every iteration, so its fields hold only the
        // current event.
        val event = UsageEvents.Event()

        // AppTotal: Track current app and the shortcut invoked in it.
        var appTotalPkg: String? = null
        var appTotalShortcut: ShortcutEntity? = null
        var appTotalTime: Long? = null

        // Matched shortcuts with the time of their event.
        val finalisers = ArrayList<Pair<ShortcutEntity, Long>>()
        // Package and component of the last foreground shortcut added; they drop repeated entries
        // and suppress the default-component fallback within the same app.
        var finaliserPkg: String? = null
        var finaliserComponent: String? = null

        while (events.hasNextEvent()) {
            events.getNextEvent(event)

            if (event.eventType !in eventTypes) {
                continue
            }

            val pkg = event.packageName
            // Blank packages and the system package "android" are skipped entirely, so they do not
            // change appTotalPkg either.
            if (pkg.isNullOrBlank() || pkg == "android") {
                continue
            }

            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // Set before the launcher check, so after a launcher foreground event the previous
                // app's later invocations no longer count.
                appTotalPkg = pkg
            }

            // Don't track the launcher's usage.
            if (pkg == packageName) {
                // Commit the previous AppTotal result
                if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND && appTotalShortcut != null && appTotalTime != null) {
                    finalisers.add(appTotalShortcut to appTotalTime)

                    appTotalShortcut = null
                    appTotalTime = null
                }

                continue
            }

            // Queried again for each event; only shortcuts of this package and user serial are
            // candidates.
            val appShortcuts = db.shortcutBox.query {
                equal(ShortcutEntitySchema.packageNameProperty, pkg, QueryBuilder.StringOrder.CASE_SENSITIVE)
                equal(ShortcutEntitySchema.userSerialProperty, userSerial)
            }.use { it.find() }

            when (event.eventType) {
                UsageEvents.Event.MOVE_TO_FOREGROUND -> {
                    val equalComponent = pkg == finaliserPkg

                    val componentName = event.className
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { ComponentName(pkg, it).flattenToShortString() }

                    // Without an exact component match, fall back to the app's default component,
                    // unless the previous match was in the same app.
                    val shortcut = appShortcuts.firstOrNull {
                        // Example: package com.x with class com.x.Main flattens to com.x/.Main and
                        // matches the app_component shortcut with that component. An unmatched
                        // class falls back to the default app_component, unless the last added
                        // shortcut was already in com.x, in which case the event is skipped.
                        it.type == "app_component" && it.component == componentName
                    } ?: (if (equalComponent) null else
                        appShortcuts.firstOrNull { it.type == "app_component" && it.isDefault })
                        ?: continue

                    // Consecutive foreground events on one component add a single entry; the
                    // launcher never changes finaliserComponent, so leaving for the launcher and
                    // returning to the same component adds nothing.
                    if (shortcut.component != finaliserComponent) {
                        finalisers.add(shortcut to event.timeStamp)
                        finaliserPkg = shortcut.packageName
                        finaliserComponent = shortcut.component
                    }

                    // Don't count AppTotal for the same app
                    if (equalComponent) {
                        // Staying within the same app keeps any pending shortcut invocation open.
                        continue
                    }

                    // End previous AppTotal
                    if (appTotalShortcut != null && appTotalTime != null) {
                        // Switching to another app commits the previous app's pending shortcut
                        // after this app's own entry has been added.
                        finalisers.add(appTotalShortcut to appTotalTime)

                        appTotalShortcut = null
                        appTotalTime = null
                    }
                }

                UsageEvents.Event.SHORTCUT_INVOCATION -> {
                    // Only count SHORTCUT_INVOCATION if it follows AppTotal
                    if (pkg == appTotalPkg) {
                        val shortcutId = event.shortcutId

                        if (!shortcutId.isNullOrEmpty()) {
                            val shortcut = appShortcuts.firstOrNull {
                                it.type == ShortcutTypes.shortcutInfoLink && it.typeData1 == event.shortcutId
                            }

                            if (shortcut != null) {
                                // A later invocation replaces an uncommitted earlier one, so each
                                // stretch in an app records at most one invoked shortcut.
                                appTotalShortcut = shortcut
                                appTotalTime = event.timeStamp
                            }
                        }
                    }

                    continue
                }
            }
        }

        // Commit the pending AppTotal result
        if (appTotalShortcut != null && appTotalTime != null) {
            // Flushes an invocation still pending when the events end.
            finalisers.add(appTotalShortcut to appTotalTime)
        }

        // Several pairs may share one entity, so the ids are made distinct before the in-query.
        val shortcutIds = finalisers.map { it.first.idHash }.distinct().toTypedArray()

        if (logger.level.ordinal >= 3) {
            logger.writer.debug(
                TAG,
                "Finished scanning UsageEvents: found ${finalisers.size} matching events " +
                    "over ${shortcutIds.size} unique entities"
            )
        }

        val shortcuts = db.usageBox.query {
            `in`(ShortcutUsageSchema.idHashProperty, shortcutIds, QueryBuilder.StringOrder.CASE_SENSITIVE)
        }.use {
            // Keyed by idHash so that new records can be added and found while the times are
            // applied.
            it.find()
        }.associateBy { it.idHash }.toMutableMap()

        // Apply time data:

        finalisers.forEach { (shortcut, timestamp) ->
            val usage = shortcuts[shortcut.idHash] ?: ShortcutUsage(0L, shortcut.idHash).also {
                shortcuts[shortcut.idHash] = it
            }

            usage.usageStatsTimes = usage.usageStatsTimes + timestamp
        }

        // maxUsageTime becomes the last time in the list, or -1 when the list is empty, for loaded
        // records and new ones alike.
        shortcuts.forEach { (_, usage) ->
            usage.maxUsageTime = usage.usageStatsTimes.lastOrNull() ?: -1
        }

        if (logger.level.ordinal >= 3) {
            logger.writer.debug(TAG, "Writing ${shortcuts.size} usages back to DB: ${shortcuts.keys.joinToString()}")
        }

        // Writes every touched record, both loaded and newly created, in one put.
        db.usageBox.put(shortcuts.values)
    }

    companion object {
        private const val TAG = "SSML-AppUsageUpdater"
    }
}
