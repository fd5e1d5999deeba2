package io.branch.search.internal.rawsqlite

import analytics.bridge.BestMatchClickHandler
import analytics.bridge.RequestCallback
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.os.Looper
import apiserver.ApiServer
import io.branch.search.internal.BranchAppStoreRequest
import io.branch.search.internal.BranchError
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.BranchTestProcess
import io.branch.search.internal.pendingJobParameters
import io.branch.search.internal.startLibrary
import io.branch.search.internal.transport.CryptoUtil
import io.branch.search.internal.transport.PayloadCodec
import io.branch.search.internal.ui.AppStoreCallback
import io.branch.search.internal.ui.KBranchSearchResult
import io.branch.search.internal.util.BranchNavigatorHolder
import io.branch.search.internal.workflow.CancellationToken
import io.branch.search.ui.BranchContainer
import io.branch.search.ui.BranchEntity
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The library's first start drops old SQLUpdaterService jobs and schedules the bundle update job;
 * the job fetches the bundle from the API server and the store then holds its apps database. A
 * fetch that fails asks the scheduler to run the job again. A day later the job finds that database
 * again, with no failure. Offline, with the API's app store off, the library's app-store search
 * lists the matching apps of that database, installed ones too.
 */
@RunWith(RobolectricTestRunner::class)
class BundleUpdateServiceTest {

    @Test
    fun scheduledJobFetchesTheBundleIntoTheStore() {
        val server = ApiServer().start()
        // A job an older version left for SQLUpdaterService is cancelled at the start.
        val scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)!!
        scheduler.schedule(JobInfo.Builder(7, ComponentName(RuntimeEnvironment.getApplication(), SQLUpdaterService::class.java)).build())
        val core = startLibrary(server)
        assertNull(scheduler.getPendingJob(7))
        runBundleJob()

        val names = core.engine.rawSql!!.store!!.query("apps", "SELECT name FROM apps ORDER BY name", "",
            BindingResolver.DefaultBindingResolver(), CursorMapper.STRING_MAPPER, CancellationToken())
        server.stop()
        assertEquals(listOf("POST /v1/bundle"), server.requests())
        assertEquals(listOf("Music Box", "Quick Notes", "Trail Maps", "Weather Now"), names)
    }

    @Test
    fun bundleJobADayLaterFindsTheDatabaseItCreated() {
        val server = ApiServer().start()
        startLibrary(server)
        runBundleJob()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1))
        runBundleJob()
        server.stop()

        assertEquals(listOf("POST /v1/bundle", "POST /v1/bundle"), server.requests().filter { it.contains("bundle") })
        assertTrue(ShadowLog.getLogs().none { it.msg.orEmpty().contains("BRANCH_RawSQLiteManager.processUpdates") })
        val request = server.lastReceived("/v1/bundle")!!
        val sent = PayloadCodec.decompress(CryptoUtil.decrypt(request.body, request.headers.getFirst("X-Branch-IV"), ApiServer.ENCRYPTION_KEY))
        assertEquals("apps", JSONObject(String(sent)).getJSONArray("dbs").getJSONObject(0).getString("db"))
    }

    @Test
    fun offlineAppStoreSearchListsTheBundlesApps() {
        val app = RuntimeEnvironment.getApplication()
        BranchTestProcess.installLauncherApp(app, "org.example.notes")
        val server = BranchTestProcess.start(app, ",\"app_store_use_api\":false")
        val core = BranchSearchCore.getInstance()!!
        runBundleJob()
        server.stop()
        // No network: the library builds the app-store results from its store's apps database.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, null)
        var names: List<String>? = null
        core.handleAppStoreRequest(core.defaultSearchContext(), BranchAppStoreRequest.create("weather"), object : AppStoreCallback {
            override fun onResult(query: String, result: KBranchSearchResult?, error: BranchError?) {
                // An error is listed in the names' place.
                names = result?.containers?.flatMap { it.content }?.map { (it as BranchEntity.AppStore).title.toString() } ?: listOf("$error")
            }
        }, CancellationToken())
        assertEquals(listOf("Weather Now"), BranchTestProcess.await { names })
        // A match whose app is installed comes back to the app's client, from the search process, as its
        // store row and the app itself, with the other matches.
        var store: BestMatchClickHandler? = null
        BranchNavigatorHolder.getNavigatorClient()!!.appStoreRequest("no").subscribe(object : RequestCallback {
            override fun onResults(result2: BestMatchClickHandler) { store = result2 }
        })
        val entities = (BranchTestProcess.await { store }.results as List<*>).flatMap { (it as BranchContainer).content }
        assertEquals(listOf("AppStore Quick Notes", "App Quick Notes", "AppStore Weather Now"), entities.map { it.javaClass.simpleName + " " + ((it as? BranchEntity.App)?.title ?: (it as BranchEntity.AppStore).title) })
        assertEquals(listOf("POST /v1/bundle"), server.requests())
    }

    @Test
    fun appStoreRowAfterTheRequestAttributesRowIsNotTakenForOne() {
        // The app-store query's rows: first the request's attributes (ANR_ columns, the rest null),
        // then an ad.
        val cursor = MatrixCursor(arrayOf("ANR_country", "name"))
        cursor.addRow(arrayOf<Any?>("US", null))
        cursor.addRow(arrayOf<Any?>(null, "Weather Now"))
        val reader = PrefixedColumnMapper("ANR_")
        cursor.moveToNext()
        assertTrue(reader.isFullyPopulated(cursor))
        cursor.moveToNext()
        assertFalse(reader.isFullyPopulated(cursor))
    }

    /** Runs the pending bundle job until its update ends and the next one is scheduled. */
    private fun runBundleJob() {
        val service = Robolectric.buildService(BundleUpdateService::class.java).create().get()
        assertTrue(service.onStartJob(pendingJobParameters(BundleUpdateService::class.java)))
        // No advertising id here: the job starts once its 5 s wait for one has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val end = System.currentTimeMillis() + 10000
        while ((BundleUpdateService.updateInFlight.get() || !BundleUpdateService.hasPendingJob(service))
            && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    @Test
    fun failedFetchAsksTheSchedulerToRetry() {
        val server = ApiServer().start()
        val core = startLibrary(server)
        server.stop()
        val service = Robolectric.buildService(BundleUpdateService::class.java).create().get()

        assertTrue(service.onStartJob(pendingJobParameters(BundleUpdateService::class.java)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val end = System.currentTimeMillis() + 10000
        while (!shadowOf(service).isJobFinished && System.currentTimeMillis() < end) Thread.sleep(50)

        assertTrue(shadowOf(service).isRescheduleNeeded)
        assertTrue(core.engine.rawSql!!.databaseNames.isEmpty())
    }
}
