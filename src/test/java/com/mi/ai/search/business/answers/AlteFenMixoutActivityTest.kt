/*
 * Robolectric tests of the mixed-media answer list and the detail screen it opens. Each test turns
 * a MixOutData into JSON with Gson for the "datas" extra, adds an empty "track_map" bundle and
 * starts AlteFenMixoutActivity through setup(). tapInList also sets a "types" extra and taps one
 * row of the list. It then reads the intent that tap started from the activity's shadow and builds
 * AlteFenMixoutDetailActivity from that same intent, so the detail screen gets exactly what the
 * list sent.
 */
package com.mi.ai.search.business.answers

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.mi.appfinder.ui.drawer.FinderActivityTest
import com.mi.ai.search.business.answers.bean.MixOutData
import com.mi.ai.search.business.answers.bean.MixOutImageInfo
import entity.MixOutItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The answer's mixed-out media, handed over as the navigator does, show the videos first when no
 * type is asked for; a tapped video or image opens on the detail screen.
 */
@RunWith(RobolectricTestRunner::class)
class AlteFenMixoutActivityTest {

    @Test
    fun showsTheVideosBeforeTheImages() {
        val context = RuntimeEnvironment.getApplication()
        val images = listOf(MixOutImageInfo().apply { thumb = "file:///none/tide.jpg" },
            MixOutImageInfo().apply { thumb = "file:///none/moon.jpg" })
        val videos = listOf(MixOutItem(vTitle = "Tides explained", url = "http://127.0.0.1/v1"))
        // No "types" extra is given here, which is the case in which the title should fall back to
        // the videos heading.
        val intent = Intent(context, AlteFenMixoutActivity::class.java)
            .putExtra("datas", Gson().toJson(MixOutData(images, videos, intent = "weather")))
            .putExtra("track_map", Bundle())
        // setup() runs create, start, resume and visible, so the list is bound before the
        // assertions read it.
        val activity = Robolectric.buildActivity(AlteFenMixoutActivity::class.java, intent).setup().get()

        assertEquals(context.getString(R.string.answers_videos),
            activity.findViewById<TextView>(R.id.answers_title).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.answers_mixout_list)
        assertTrue(list.layoutManager is LinearLayoutManager)
        // The row count matches the single video, not the two images.
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun aTappedVideoOrImageOpensTheDetailScreen() {
        val images = listOf(MixOutImageInfo().apply { thumb = "file:///none/tide.jpg" },
            MixOutImageInfo().apply { thumb = "file:///none/moon.jpg" })
        val videos = listOf(MixOutItem(vTitle = "Tides explained", url = "http://127.0.0.1/v1", vId = "v1"))
        // The same JSON string feeds both taps, and each tap opens a fresh list activity.
        val data = Gson().toJson(MixOutData(images, videos))

        val video = tapInList(data, "Videos", 0)
        // A video opens in the WebView with the pager hidden; the image case below checks the
        // reverse.
        assertEquals(View.VISIBLE, video.findViewById<WebView>(R.id.web_view).visibility)
        assertEquals(View.GONE, video.findViewById<ViewPager2>(R.id.view_pager).visibility)
        // The back button's tap finishes the detail screen.
        FinderActivityTest.tap(video, video.findViewById(R.id.back_btn))
        assertTrue(video.isFinishing)

        // Row 1 of the images list is the second image.
        val image = tapInList(data, "Images", 1)
        val pager = image.findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(View.GONE, image.findViewById<WebView>(R.id.web_view).visibility)
        assertEquals(2, pager.adapter!!.itemCount)
        // The pager holds both images and starts on item 1, the tapped row, so the detail screen
        // opens on the tapped picture among all of them.
        assertEquals(1, pager.currentItem)
    }

    /** Opens the media list of the given type, taps its row and opens the screen the tap starts. */
    private fun tapInList(data: String, types: String, row: Int): AlteFenMixoutDetailActivity {
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(context, AlteFenMixoutActivity::class.java)
            .putExtra("datas", data).putExtra("track_map", Bundle()).putExtra("types", types)
        val activity = Robolectric.buildActivity(AlteFenMixoutActivity::class.java, intent).setup().get()
        // Idling the main looper runs posted work, so the rows exist as children before getChildAt
        // reads one; the list is unscrolled, so child index equals adapter position.
        shadowOf(Looper.getMainLooper()).idle()
        FinderActivityTest.tap(activity, activity.findViewById<RecyclerView>(R.id.answers_mixout_list).getChildAt(row))
        // nextStartedActivity pops the intent the tap started; a null here fails at the component
        // check below.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AlteFenMixoutDetailActivity::class.java.name, started.component!!.className)
        // Building from the started intent itself means the detail screen reads the extras the
        // list put in.
        return Robolectric.buildActivity(AlteFenMixoutDetailActivity::class.java, started).setup().get()
    }
}
