package com.mi.appfinder.ui.drawer

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mi.appfinder.R
import io.branch.search.internal.BranchTestProcess
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * With the remote config selecting the Branch session, what is typed in the finder's search box
 * goes to the search library: the installed app that its local search found and its app store
 * search's answer are the rows shown.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class FinderBranchSearchTest {
    @Test
    fun typedPrefixShowsTheLibrarysRows() {
        val server = BranchTestProcess.selectBranchSession("com.example.maps")
        val activity = Robolectric.buildActivity(FinderActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        val list = activity.findViewById<View>(R.id.search_list)

        activity.searchLayout.editText.setText("map")
        val rows = BranchTestProcess.await { titles(list).takeIf { "Trail Maps" in it } }
        server.stop()
        // The library's local search found the installed app; its app store search the catalog's app.
        assertEquals(listOf("com.example.maps", "Trail Maps"), rows)
    }

    /** The titles of the rows on screen, top first. */
    private fun titles(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view.id == R.id.finder_entry_title -> listOf((view as TextView).text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { titles(view.getChildAt(it)) }
        else -> emptyList()
    }
}
