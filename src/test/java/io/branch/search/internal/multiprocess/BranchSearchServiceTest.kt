package io.branch.search.internal.multiprocess

import android.net.Uri
import android.webkit.WebSettings
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.BranchTestProcess
import io.branch.search.internal.util.AppContextHelper
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app process binds the search process's BranchSearchService and keeps the binding; the
 * UserAgentProvider answers the user agent that the search core reads through it.
 */
@RunWith(RobolectricTestRunner::class)
class BranchSearchServiceTest {

    @Test
    fun appBindsTheSearchServiceAndReadsTheUserAgent() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric hands a bound connection the binder that this test names.
        val intent = BranchSearchService.createIntent(app)
        val binder = Robolectric.buildService(BranchSearchService::class.java).create().get().onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, binder)
        val server = BranchTestProcess.start(app)
        server.stop()
        BranchTestProcess.await { shadowOf(app).boundServiceConnections.singleOrNull() }
        assertEquals(binder, binder!!.queryLocalInterface("io.branch.search.service.IBranchSearchService"))

        val agent = WebSettings.getDefaultUserAgent(app)
        app.contentResolver.query(AppContextHelper(app).createUserAgentContentUri(), null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals(agent, it.getString(0))
        }
        assertEquals(agent, BranchSearchCore.instance.deviceConfig.get())
    }

    @Test
    fun aFailedReadDoesNotHoldLaterQueriesOfItsPath() = runBlocking<Unit> {
        val app = RuntimeEnvironment.getApplication()
        val strategy = SingleCallStrategy()
        val uri = Uri.parse("content://" + app.packageName + ".nothing/zero")
        // The first reader of the path fails; the next query of that path still gets its answer.
        strategy.queryAsync<String>(app, uri, { throw IllegalStateException("unreadable") }, {}).join()
        assertEquals("read", withTimeout(5000) { strategy.query(app, 0, uri) { "read" } })
    }
}
