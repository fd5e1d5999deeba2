/*
 * One Robolectric test passes a JSON array of two web sources in the "extra_webpage_info" extra
 * and starts AlteFenPreferenceActivity. It then checks the title text, the RecyclerView's row
 * count and that a tap on the back button finishes the activity.
 */
package com.mi.ai.search.business.answers

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mi.appfinder.ui.drawer.FinderActivityTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The answer's web sources, handed over as JSON, are counted in the title and listed; the back
 * button's touch closes the list.
 */
@RunWith(RobolectricTestRunner::class)
class AlteFenPreferenceActivityTest {

    @Test
    fun listsTheHandedWebSources() {
        // Two entries, so the count 2 shows up in both the title text and the adapter.
        val json = """[
            {"description":"Tides today","icon":"","name":"Sea","title":"Tide table","url":"http://127.0.0.1/tides"},
            {"description":"Moon phases","icon":"","name":"Sky","title":"Moon","url":"http://127.0.0.1/moon"}]"""
        val intent = Intent(RuntimeEnvironment.getApplication(), AlteFenPreferenceActivity::class.java)
            .putExtra("extra_webpage_info", json)
        val activity = Robolectric.buildActivity(AlteFenPreferenceActivity::class.java, intent).setup().get()

        // The title is built from the number of entries: two give "2 sources".
        assertEquals("2 sources", activity.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rv_web).adapter!!.itemCount)
        FinderActivityTest.tap(activity, activity.findViewById(R.id.back_btn))
        assertTrue(activity.isFinishing)
    }
}
