/*
 * Shows the webpages from the extra_webpage_info JSON extra as a list under a pluralised count
 * heading, after applying the same night or day window styling as the answers screen. A reading or
 * parsing failure is reported and can leave an empty list. markVisibleExposures reports exposure
 * by list position and records each reported position in exposedPositions, so a position is
 * reported at most once. The scroll listener and a task posted 200 ms after creation both receive
 * this activity, the list and its adapter.
 */
package com.mi.appfinder.ui.globalsearch.aisearch.answers

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import analytics.Analytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mi.ai.search.business.answers.bean.WebpageInfo
import exposure.ExposureTracker
import settings.MultiInputSettings
import statusbar.StatusBarStyler
import tasks.DelayedExposureTask
import utils.AppUtils
import windowutil.WindowUtils

import java.lang.reflect.Type
import java.util.ArrayList
import java.util.HashSet

class AlteFenPreferenceActivity : Activity() {
    /**
     * Prefilled with positions 0 up to getPreExposedCount, so with a count of 3, positions 0, 1
     * and 2 are never reported.
     */
    val exposedPositions: HashSet<Int> = HashSet()
    protected override fun onCreate(savedInstanceState: Bundle?) {
        if (AppUtils.isNightMode()) {
            WindowUtils.setWindowNightMode(window, true)
            StatusBarStyler.applyNightStyle(window)
        } else {
            WindowUtils.setWindowNightMode(window, false)
            StatusBarStyler.applyDayStyle(window)
        }
        super.onCreate(savedInstanceState)
        for (index in 0 until MultiInputSettings.getPreExposedCount()) {
            exposedPositions.add(index)
        }
        setContentView(R.layout.activity_ai_answers_preference)
        var webpageInfoList: List<WebpageInfo> = ArrayList()
        // Any throwable while reading or parsing is reported to Analytics. If it happens before
        // parsing finishes, the list stays empty and the heading shows a count of 0.
        try {
            val launchIntent = intent
            val extraJson: String? = try {
                launchIntent.getStringExtra("extra_webpage_info")
            } catch (e: Throwable) {
                Log.e("IntentUtils", "getStringExtra failed on intent $launchIntent")
                null
            }
            val type: Type = object : TypeToken<List<WebpageInfo>>() {}.type
            webpageInfoList =
                Gson().fromJson(extraJson, type)
            for (info in webpageInfoList) {
                // Every parsed item is set to type 2, which markVisibleExposures does not skip.
                info.setType(2)
            }
        } catch (e: Throwable) {
            Analytics.reportException(e)
        }
        val rvPreferences = findViewById<RecyclerView>(R.id.rv_ai_answers_preferences)
        rvPreferences.setLayoutManager(LinearLayoutManager(1, false))
        val adapter = WebpageAdapter(this)
        rvPreferences.setAdapter(adapter)
        // The same list is set both as the items and as allItems.
        adapter.setItems(webpageInfoList)
        adapter.allItems = webpageInfoList
        val preferencesWeblinksTv = findViewById<TextView>(R.id.tv_preferences_weblinks_heading)
        val countText = getResources()
            .getQuantityString(R.plurals.ai_answers_preferences, webpageInfoList.size, webpageInfoList.size)
        preferencesWeblinksTv.setText(countText)
        val ivExit = findViewById<ImageView>(R.id.iv_ai_answer_preference_exit)
        ivExit.setOnClickListener(
            ActivityClickListener(
                this,
                1
            )
        )
        adapter.exposureListener = ExposureTracker(15)
        rvPreferences.j(ExposureScrollListener(this, rvPreferences, adapter))
        rvPreferences.postDelayed(
            DelayedExposureTask(
                this,
                rvPreferences,
                adapter,
                17
            ), 200
        )
    }

    companion object {
        private const val NO_FLAG = 0

        // Reports each visible, not yet exposed webpage item once
        @JvmStatic
        fun markVisibleExposures(
            rvPreferences: RecyclerView,
            adapter: WebpageAdapter,
            exposedPositions: HashSet<Int>
        ) {
            val layoutManager = rvPreferences.getLayoutManager() as LinearLayoutManager
            // Walks positions from L0() to M0() inclusive. getOrNull turns an out-of-range
            // position such as -1 into null, which is then skipped.
            var position = layoutManager.L0()
            val lastPosition = layoutManager.M0()
            while (position <= lastPosition) {
                if (!exposedPositions.contains(position)) {
                    // Type 1 items are skipped without being recorded, so they are checked again
                    // on later calls. Any other item calls onItemExposed if a listener is set and
                    // is then recorded.
                    val webpageInfo = adapter.data.getOrNull(position) as WebpageInfo?
                    if (webpageInfo != null && webpageInfo.getType() != 1) {
                        val listener = adapter.exposureListener
                        listener?.onItemExposed()
                        exposedPositions.add(position)
                    }
                }
                position++
            }
        }
    }
}
