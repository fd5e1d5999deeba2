package io.branch.search.internal

import app.branch.BranchSearchComponent
import apiserver.ApiServer
import app.finder.json.MultiImageHolder
import com.mi.appfinder.common.bean.FinderContainer
import android.os.HandlerThread
import io.branch.search.internal.multiprocess.InitializationException
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.workflow.SearchWorkflows
import io.branch.search.ui.BranchEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * With the library started as the app starts it, a query typed into the app's Branch component runs
 * through the search provider's workflows and comes back as the app's result list, and the result is
 * stored with its request. The local fallback reads the SQLite app table, as the remote configuration
 * can choose, since the ObjectBox store it reads by default has no native library on Arm.
 */
@RunWith(RobolectricTestRunner::class)
class BranchSearchCoreTest {

    @Test
    fun searchQueryReturnsResultsToTheAppsList() {
        val app = RuntimeEnvironment.getApplication()
        BranchTestProcess.installLauncherApp(app, "org.example.notes")

        val server = BranchTestProcess.start(app, ",\"fallback_outside_to_sesame\":false")
        var answer: MultiImageHolder? = null
        BranchSearchComponent().showAd("notes", null) { answer = it }
        BranchTestProcess.await { answer }
        server.stop()
        // 5: the search found results; each container lists the entities that the app shows.
        assertEquals(answer!!.secondary.toString(), 5, answer!!.value)
        val apps = (answer!!.primary as List<*>).flatMap { (it as FinderContainer).mElements }.map { it.packageName }
        assertEquals(listOf("org.example.notes"), apps)
        // The request's result is stored with it for the analytics upload (read off the main thread, as Room asks).
        val dao = BranchSearchCore.getInstance()!!.serviceHub.cache!!.currentDatabase!!.analyticsDao
        val stored = BranchTestProcess.await { Executors.newSingleThreadExecutor().submit(Callable { dao.unifiedEntities }).get().takeIf { it.isNotEmpty() } }
        assertEquals(listOf("org.example.notes"), stored.map { it.packageId })
    }

    @Test
    fun failedStartStopsTheBackgroundThreadThroughItsTeardownTask() {
        val app = RuntimeEnvironment.getApplication()
        val dispatched = Collections.synchronizedList(mutableListOf<String>())
        var thread: HandlerThread? = null
        // A core that an earlier case started would be returned as it is.
        BranchSearchCore.instance = null
        // The start fails once the core is built (here as the config registers), so it is torn down.
        val config = object : BranchConfig() {
            override fun register(appContext: AppContextHelper) {
                thread = BranchSearchCore.instance.backgroundThread
                thread!!.looper.setMessageLogging { dispatched.add(it) }
                throw IllegalStateException("register failed")
            }
        }.setTrackingStatus(BranchConfig.TrackingStatus.OPTED_IN)
        val failure = Executors.newSingleThreadExecutor().submit(Callable { runCatching { BranchSearchCore.initialize(app, config) }.exceptionOrNull() }).get()
        assertTrue("$failure", failure is InitializationException)
        assertFalse(thread!!.isAlive)
        // The background looper ran the teardown task (it quits the looper) before it stopped.
        assertTrue("$dispatched", dispatched.any { it.startsWith(">>>>> Dispatching") && "DispatchRunnable" in it })
    }

    @Test
    fun suggestedAppsListPrefixMatchesFirst() {
        val app = RuntimeEnvironment.getApplication()
        // Labelled with their package names: "no.zeta" starts with the query, "an.notes" only holds it.
        BranchTestProcess.installLauncherApp(app, "an.notes")
        BranchTestProcess.installLauncherApp(app, "no.zeta")
        val server = ApiServer().start()
        val core = startLibrary(server)
        val groups = (core.workflowProcessor.runner as SearchWorkflows)
            .buildSuggestedApps(core.defaultSearchContext(), SearchParams("no"))
        server.stop()
        assertEquals(listOf("no.zeta", "an.notes"), groups.flatMap { it.content }.map { (it as BranchEntity.App).packageName })
    }
}
