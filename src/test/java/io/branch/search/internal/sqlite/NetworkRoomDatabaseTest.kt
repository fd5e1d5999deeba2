package io.branch.search.internal.sqlite

import io.branch.search.internal.NetworkUsageCappingRule
import io.branch.search.internal.RemoteConfiguration
import io.branch.search.internal.util.DateFormatter
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The network store adds each day's usage per channel, and a capping rule counts only its own
 * channel against its byte limit.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkRoomDatabaseTest {

    @Test
    fun recordedUsageIsSummedAgainstTheCappingRule() {
        val store = NetworkRoomDatabase(RuntimeEnvironment.getApplication())
        val rule = NetworkUsageCappingRule(1, 1000, "search", "wifi")
        val config = RemoteConfiguration(network_capping_rules = listOf(rule))
        val dates = DateFormatter(0)
        // Room refuses the main thread, as the library's own database executor never uses it.
        val results = Executors.newSingleThreadExecutor().submit<List<Any>> {
            store.runSafely { db ->
                val dao = (db as NetworkSQLiteDB).dataUsageDao
                dao.recordUsage(config, "search", 600, "wifi", dates)
                dao.recordUsage(config, "ads", 5000, "wifi", dates)
                val under = dao.isOverLimit(config, "search", "wifi", dates)
                dao.recordUsage(config, "search", 600, "wifi", dates)
                listOf(under, dao.getRemaining(rule, dates), dao.isOverLimit(config, "search", "wifi", dates))
            }
        }.get()

        assertFalse(results[0] as Boolean)
        assertEquals(-200L, results[1])
        assertTrue(results[2] as Boolean)
    }
}
