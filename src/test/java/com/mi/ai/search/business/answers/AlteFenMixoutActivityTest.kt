package com.mi.ai.search.business.answers

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.mi.ai.search.business.answers.bean.MixOutData
import com.mi.ai.search.business.answers.bean.MixOutImageInfo
import entity.MixOutData2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The answer's mixed-out media, handed over as the navigator does, show the videos first when no
 * type is asked for.
 */
@RunWith(RobolectricTestRunner::class)
class AlteFenMixoutActivityTest {

    @Test
    fun showsTheVideosBeforeTheImages() {
        val context = RuntimeEnvironment.getApplication()
        val images = listOf(MixOutImageInfo().apply { thumb = "file:///none/tide.jpg" },
            MixOutImageInfo().apply { thumb = "file:///none/moon.jpg" })
        val videos = listOf(MixOutData2(vTitle = "Tides explained", url = "http://127.0.0.1/v1"))
        val intent = Intent(context, AlteFenMixoutActivity::class.java)
            .putExtra("datas", Gson().toJson(MixOutData(images, videos, intent = "weather")))
            .putExtra("track_map", Bundle())
        val activity = Robolectric.buildActivity(AlteFenMixoutActivity::class.java, intent).setup().get()

        assertEquals(context.getString(R.string.answers_videos),
            activity.findViewById<TextView>(R.id.answers_title).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.answers_mixout_list)
        assertTrue(list.layoutManager is LinearLayoutManager)
        assertEquals(1, list.adapter!!.itemCount)
    }
}
