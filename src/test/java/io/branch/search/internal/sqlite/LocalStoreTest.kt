/*
 * Starts the library against a local ApiServer and stops the server at once. On a worker thread it
 * then writes one package, one shortcut and one usage record into the library's store and loads a
 * bundle that creates a "local" database. It ends by querying a join over that database's three
 * replicated tables. The single expected row shows that each replica holds the written row for the
 * package.
 */
package io.branch.search.internal.sqlite

import android.os.Process
import android.os.UserManager
import apiserver.ApiServer
import io.branch.search.internal.rawsqlite.BindingResolver
import io.branch.search.internal.rawsqlite.CursorMapper
import io.branch.search.internal.sqlite.appUsage.AppUsageStatsRecord
import io.branch.search.internal.startLibrary
import io.branch.search.internal.workflow.CancellationToken
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The library's store keeps an app, its shortcut and its usage; a bundle database that whitelists
 * those tables gets a replica of them, and a query over it answers with the stored rows.
 */
@RunWith(RobolectricTestRunner::class)
class LocalStoreTest {

    @Test
    fun storedRowsReachTheBundleDatabasesReplica() {
        val app = RuntimeEnvironment.getApplication()
        val server = ApiServer().start()
        val core = startLibrary(server)
        server.stop()
        // The package is stored under this profile's serial number, the same value passed to
        // upsert.
        val user = app.getSystemService(UserManager::class.java)!!.getSerialNumberForUser(Process.myUserHandle())
        // The bundle's only action creates database "local" with no statements, so the tables it
        // holds can come only from the whitelist.
        val bundle = """{"request_id":"r1","actions":[{"action":"create","db_name":"local",
            "whitelist":["local_packages","local_entities","app_usage_stats"],"statements":[]}]}"""

        // Room refuses the main thread, as the library's own callers never use it.
        val rows = Executors.newSingleThreadExecutor().submit<List<String>> {
            val store = core.engine.cache!!.currentDatabase!!
            store.packagesDao.upsert(LocalPackage("org.example.notes", user, "Quick Notes", null, true, 1, 1, 0, 0), user)
            store.localDao.insertAll(listOf(LocalShortcut("org.example.notes", user, "new_note", "New note", 0, true)))
            core.engine.cache!!.addAppUsageStats(listOf(AppUsageStatsRecord("org.example.notes", 90_000, 5)))
            val raw = core.engine.rawSql!!
            raw.loadBundleStream(ArrayList(), arrayOf(""), longArrayOf(0), bundle.byteInputStream())
            // The three tables are joined on package_name, and `||` concatenates the columns. For
            // the rows written above this gives "Quick Notes" + ": " + "New note" + ", " + 90000.
            raw.store!!.query("local", "SELECT p.original_name || ': ' || e.name || ', ' || u.screen_uptime FROM local_packages p " +
                "JOIN local_entities e USING (package_name) JOIN app_usage_stats u USING (package_name)",
                "", BindingResolver.DefaultBindingResolver(), CursorMapper.STRING_MAPPER, CancellationToken())
        }.get()
        // A single row means each table joined to exactly one row for the package.
        assertEquals(listOf("Quick Notes: New note, 90000"), rows)
    }
}
