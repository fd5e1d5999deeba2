package io.branch.search.internal

import analytics.bridge.BestMatchClickHandler
import analytics.bridge.RequestCallback
import android.os.Looper
import io.branch.search.internal.rawsqlite.BundleUpdateService
import io.branch.search.internal.util.BranchNavigatorHolder
import java.time.Duration
import io.branch.search.ui.BranchContainer
import io.branch.search.ui.BranchEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A typed prefix, as an auto-suggest request, runs the auto-suggest workflow that the bundle of
 * the loopback ApiServer delivers, and comes back as the suggestion list.
 */
@RunWith(RobolectricTestRunner::class)
class AutoSuggestRequestTest {

    @Test
    fun typedPrefixGivesTheSuggestionList() {
        val server = BranchTestProcess.start(RuntimeEnvironment.getApplication())
        // The system runs the scheduled bundle job, which brings the apps and the workflows.
        val service = Robolectric.buildService(BundleUpdateService::class.java).create().get()
        service.onStartJob(pendingJobParameters(BundleUpdateService::class.java))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        BranchTestProcess.await { shadowOf(service).isJobFinished.takeIf { it } }
        var answer: BestMatchClickHandler? = null
        BranchNavigatorHolder.getNavigatorClient()!!.autoSuggestRequest("m").subscribe(object : RequestCallback {
            override fun onResults(result2: BestMatchClickHandler) { answer = result2 }
        })
        BranchTestProcess.await { answer }
        server.stop()
        // The catalog app whose name starts with "m" (any case); "Trail Maps" only has it inside.
        val suggestions = (answer!!.results as List<*>).flatMap { (it as BranchContainer).content }
        assertEquals(listOf("Music Box"), suggestions.map { (it as BranchEntity.AutoSuggestion).suggestion.toString() })
    }
}
