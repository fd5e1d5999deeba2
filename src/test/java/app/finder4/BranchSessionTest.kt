package app.finder4

import app.finder.json.MultiImageHolder
import app.finder5.FinderHolder
import com.mi.appfinder.common.bean.FinderContainer
import io.branch.search.internal.BranchTestProcess
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * The remote config selects the Branch session for this device's country; from the next start, with
 * the user's consent, the finder SDK's session is the search library's, and a query's answer is the
 * library's (the installed app it found).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class BranchSessionTest {
    @Test
    fun remoteConfigSelectsTheLibrarysSession() {
        val server = BranchTestProcess.selectBranchSession("org.example.notes")

        assertEquals(2L, FinderSdkManager.queryMode)
        var answer: MultiImageHolder? = null
        FinderHolder.instance.components.single { it.tag == "Branch" }.showAd("notes", null) { answer = it }
        BranchTestProcess.await { answer }
        server.stop()
        // 5: the search found results.
        assertEquals(answer!!.secondary.toString(), 5, answer!!.value)
        val apps = (answer!!.primary as List<*>).flatMap { (it as FinderContainer).mElements }.map { it.packageName }
        assertEquals(listOf("org.example.notes"), apps)
    }
}
