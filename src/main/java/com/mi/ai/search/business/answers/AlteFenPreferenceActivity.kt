/*
 * Lists web pages passed as JSON in the "extra_webpage_info" extra and logs an analytics event for
 * items as they scroll into view. Each position is logged at most once, tracked through
 * reportedPositions. onCreate pre-fills that set with positions 0 up to the configured limit, so
 * those first positions are never logged. It then parses the list, marks every item with type 2,
 * and wires the adapter, title count, scroll listener and a delayed SwitchTask.
 */
package com.mi.ai.search.business.answers

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsTracker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mi.ai.search.business.answers.bean.WebpageInfo
import app.config2.SystemUtil
import app.registry.AiAnswerConfig
import app.registry.ServiceRegistry
import config.AnswerConfig
import app.tasks2.SwitchTask
import app.ui.util.UiUtils
import java.util.HashSet
import java.util.LinkedHashMap

class AlteFenPreferenceActivity : Activity(){
    val reportedPositions = HashSet<Int>()

    /**
     * Checks each visible position against the set and logs an event for new ones. An item that is
     * missing or of type 1 is not added, so it is checked again on the next call. Example: with
     * the limit at 2 (set {0,1}) and positions 0..4 visible, events go out for 2, 3 and 4.
     */
    fun reportVisibleItems(recyclerView: RecyclerView, adapter: WebpageAdapter, reportedPositions: HashSet<Int>) {
        // The cast throws unless the list uses a LinearLayoutManager, which onCreate installs.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        
        // With nothing visible, both ends are -1. The loop runs once with -1, getOrNull returns
        // null, and nothing is logged.
        for (index in firstVisible..lastVisible) {
            if (index !in reportedPositions) {
                
                val item = adapter.data.getOrNull(index)
                
                if (item != null && item.type != 1) {
                    
                    run {
                        LinkedHashMap<String, String>().apply {
                            put("action", 1.toString())
                            // When no config service is registered, let is skipped and the value
                            // sent is the text "null".
                            put("limit_num", (ServiceRegistry.getService() as AiAnswerConfig?)?.let { (it as AnswerConfig).getConfig().limitNum }.toString())
                            put("from", 2.toString())
                            AnalyticsTracker.trackEvent("ai_answer_refer_web", this)
                        }
                    }
                    reportedPositions.add(index)
                }
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        if (!SystemUtil.isLightMode(this)) {
            UiUtils.setSystemUiFlagEnabled(window,false)
            UiUtils.setStatusBarLightMode(window)
        }else{
            UiUtils.setSystemUiFlagEnabled(window,true)
            UiUtils.setStatusBarDarkMode(window)
        }
        super.onCreate(savedInstanceState)
        // With no config service, the limit defaults to 2.
        val maxValue = (ServiceRegistry.getService() as AiAnswerConfig?)?.let { (it as AnswerConfig).getConfig().limitNum } ?: 2
        // The upper end is excluded, so a limit of 2 adds 0 and 1, and a limit of 0 or less adds
        // nothing.
        for(num in DEFAULT_INDEX until maxValue){
            reportedPositions.add(num)
        }
        setContentView(R.layout.ai_answers_activity_mixout_preference)

        var webpageList: List<WebpageInfo> = ArrayList()
        // Any parse failure is swallowed and leaves the empty list. A missing extra makes Gson
        // return null, which also ends as an empty list.
        kotlin.runCatching {
            val listType = object : TypeToken<List<WebpageInfo>>() {}.type
            webpageList = Gson().fromJson<List<WebpageInfo>?>(intent.getStringExtra("extra_webpage_info"), listType) ?: ArrayList()
            // onEach changes the parsed items in place, so the adapter receives them already
            // marked with type 2.
            webpageList.onEach { it.type = 2 }
        }


        val recyclerView = findViewById<RecyclerView>(R.id.rv_web)
        recyclerView.layoutManager = LinearLayoutManager(this@AlteFenPreferenceActivity, RecyclerView.VERTICAL, false)
        val adapter = WebpageAdapter(this@AlteFenPreferenceActivity).apply {
            setList(webpageList)
            webpages = webpageList.toMutableList()
        }
        recyclerView.adapter = adapter

        val number = findViewById<TextView>(R.id.title)
        // The plural form is picked by the page count, and the same count is filled into the text.
        val labelValue = resources.getQuantityString(R.plurals.ai_answers_preference_label, webpageList.size, webpageList.size)
        number.text = labelValue


        findViewById<ImageView>(R.id.back_btn).setOnClickListener(AnswerActionListener(this@AlteFenPreferenceActivity, 4))
        recyclerView.addOnScrollListener(PreferenceScrollListener(this, recyclerView, adapter))

        recyclerView.postDelayed(
            SwitchTask(this,recyclerView,adapter, 20),
            200L
        )
    }

    companion object {
        const val DEFAULT_INDEX =0
    }
}
