package io.branch.search.internal.interfaces

import analytics.bridge.BestMatchClickHandler
import analytics.bridge.RequestCallback
import android.net.Uri
import io.branch.search.internal.BranchTestProcess
import io.branch.search.internal.util.BranchNavigatorHolder
import io.branch.search.ui.BranchContainer
import io.branch.search.ui.BranchEntity
import io.branch.search.ui.Image
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication

/**
 * The app's app-store request, answered in the search process from the loopback ApiServer's
 * catalog; an empty query gets an error without a request. An app's icon is read through the
 * search process's image provider.
 */
@RunWith(RobolectricTestRunner::class)
class AppStoreSearchServiceTest {

    private fun answer(subscribe: (RequestCallback) -> Unit): BestMatchClickHandler {
        var result: BestMatchClickHandler? = null
        subscribe(object : RequestCallback {
            override fun onResults(result2: BestMatchClickHandler) { result = result2 }
        })
        return BranchTestProcess.await { result }
    }

    @Test
    fun appStoreSearchListsTheServersApps() {
        val app = RuntimeEnvironment.getApplication()
        val server = BranchTestProcess.start(app)
        val client = BranchNavigatorHolder.getNavigatorClient()!!
        val store = answer { client.appStoreRequest("maps").subscribe(it) }
        // An empty query is refused in the search process before any request is made.
        assertTrue(answer { client.appStoreRequest("").subscribe(it) }.status!!.isOther)
        // The catalog's one app matching "maps", with its rating, as the result list shows it.
        val apps = (store.results as List<*>).flatMap { (it as BranchContainer).content }.map { it as BranchEntity.AppStore }
        assertEquals(listOf("Trail Maps"), apps.map { it.title.toString() })
        assertEquals(4.1f, apps[0].averageRating)
        assertEquals("GET /v1/appstore?user_query=maps&branch_key=key_test&user_locale&country=US", server.requests().single())
        // The app's icon uri, opened in the search process (its image provider's), gives the image served for it.
        ShadowApplication.setProcessName(app.packageName + ":branch")
        val served = URL(server.baseUrl() + "v1/icon?pkg=org.example.maps").readBytes()
        assertArrayEquals(served, app.contentResolver.openInputStream(Uri.parse((apps[0].icon as Image.Url).url))!!.use { it.readBytes() })
        server.stop()
    }
}
