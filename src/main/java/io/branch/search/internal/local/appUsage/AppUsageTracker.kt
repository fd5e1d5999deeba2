package io.branch.search.internal.local.appUsage

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.sqlite.appUsage.AppUsageEventRecord
import io.branch.search.internal.sqlite.appUsage.AppUsageStatsRecord
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.util.BranchScopes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicLong

/**
 * Keeps the app usage tables up to date from the device's usage stats: an update reads the usage
 * events since the previous one (the first looks back a day) and stores the events of the types
 * the remote configuration names, and each package's foreground time. Nothing is read while the
 * app may not read usage stats (op mode other than MODE_ALLOWED).
 */
class AppUsageTracker(private val branch: BranchSearchCore) {
    private val lastUpdate = AtomicLong(0L)

    /** Runs [update] in the background. */
    fun launchUpdate() {
        BranchScopes.appScope.launch(Dispatchers.IO) { update() }
    }

    fun update() {
        val context = branch.context
        if (AppContextHelper(context).getUsageStatsOpMode() != 0) return
        val manager = context.getSystemService(UsageStatsManager::class.java) ?: return
        val cache = branch.serviceHub?.cache ?: return
        val now = System.currentTimeMillis()
        val since = lastUpdate.getAndSet(now).takeIf { it > 0 } ?: (now - DAY_MS)
        val types = branch.sessionStatus.app_usage_event_types.toSet()
        val events = ArrayList<AppUsageEventRecord>()
        val usage = manager.queryEvents(since, now)
        val event = UsageEvents.Event()
        while (usage.hasNextEvent()) {
            usage.getNextEvent(event)
            if (event.eventType in types) {
                events += AppUsageEventRecord(event.packageName, event.timeStamp, event.eventType.toLong(), event.className)
            }
        }
        cache.addAppUsageEvents(listOf(events))
        val stats = manager.queryAndAggregateUsageStats(since, now).values.map {
            AppUsageStatsRecord(it.packageName, it.totalTimeInForeground, it.lastTimeUsed)
        }
        cache.addAppUsageStats(stats)
    }

    internal companion object {
        const val DAY_MS = 24L * 60 * 60 * 1000
    }
}
