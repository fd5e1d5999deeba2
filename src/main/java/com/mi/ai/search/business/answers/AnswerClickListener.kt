/*
 * One click listener serves three kinds of click, chosen by kind and set through the constructors.
 * Kind 0 belongs to the AI answer adapter: it scrolls to the tapped item, asks the view model for
 * answers to the bean's question, restarts the read timer and reports the click. Kind 1 records an
 * exposure for a FinderEntity and opens it. Any other kind handles a feed Doc: it updates the
 * recent-games list in prefs for certain game cards, opens the URL or the doc's link targets, then
 * sends tracking beacons. source and item are cast per kind, so each constructor has to be given
 * matching objects.
 */
package com.mi.ai.search.business.answers

import android.content.Intent
import android.view.View
import app.tabscroll.GameCategories
import app.search.ImageUtils
import com.google.gson.Gson
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.globalsearch.utils.CommercialWebViewActivity
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.CategoryItem
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Doc
import app.feed.FeedAdapter
import app.tracking.FinderExposureTracker
import app.adapter.extras.AppHelper
import app.news.NewsListFragment
import app.news.NewsUtils
import app.search.config2.SearchPrefs
import reading.ReadTimer
import app.search.util.CommonUtils
import app.util7.SystemUiUtils
import app.js.coroutine.AccessibilityUtils
import app.activity.ActivityHost

 class AnswerClickListener private constructor(val kind:Int,val position:Int,val source:Any,val item:Any) : View.OnClickListener{
     	/**
     	 * This constructor fixes kind 1 and stores the entity as source and the view as item, the
     	 * reverse of the argument order.
     	 */
     	constructor(position:Int,view:View,entity:FinderEntity):this(1,position,entity,view)
     
        /**
         * The caller supplies kind. Kind 0 expects an AiAnswerAdapter with an AlteFenBean; any
         * other value expects a FeedAdapter with a Doc.
         */
        constructor(adapter:androidx.recyclerview.widget.RecyclerView.Adapter<*>,position:Int,item:Any,kind:Int):this(kind,position,adapter,item)

     override fun onClick(view:View){
            when (kind) {
                    0 -> {
                        val adapter=source as AiAnswerAdapter
                        val holder=adapter.resultHolder
                        if (holder!=null){
                            val recyclerView=holder.recyclerView
                            if (recyclerView!=null){
                                // Scrolling happens only when both the result holder and its
                                // RecyclerView are present.
                                holder.scrollToItem(recyclerView,position)
                            }
                        }
                        
                        val bean=item as AlteFenBean
                        val question=bean.question
                        // A null question is sent as an empty string.
                        adapter.viewModel.generateAnswers(1, question = question ?: "")
                        // The global timer's flag and offset are cleared, then its start is set to
                        // the bean's new start time, so the global and per-bean start times match.
                        ReadTimer.readStart=0L
                        ReadTimer.readFlag=false
                        ReadTimer.readOffset=0L
                        bean.startReadTime=System.currentTimeMillis()
                        ReadTimer.readStart=bean.startReadTime
                        adapter.reportAnswerClick(5, AiAnswerAdapter.extractMixOutData(bean))
                        return
                    }
                    1 -> {
                        val entity=source as FinderEntity
                        FinderExposureTracker.trackExposure(position, entity, 2)
                        entity.open((item as View).context)
                    }
                    else -> {
                        // The whole feed click is dropped when isRapidRepeat reports a repeated
                        // tap.
                        if (!ImageUtils.isRapidRepeat()) {
                            val adapter=source as FeedAdapter
                            adapter.reportItemClick(position)
                            val doc=item as Doc
                            val url=doc.url
                            val channel=adapter.channel
                            // Recent-games bookkeeping runs only for game-channel cards at
                            // positions 611 or 613 that are not Columbus ads.
                            if (channel == "game" && (position == 611 || position == 613) && !doc.isColumbusAd) {
                                if (!doc.isColumbusAd) {
                                    val recentGameList = AppHelper.getRecentGames().toMutableList()
                                    // Drop the older entry of this game before putting it first
                                    recentGameList.removeAll { (it as Doc).title == doc.title }
                                    recentGameList.add(0, doc)
                                    // The list is capped at 20 entries, newest first. For example,
                                    // 21 entries after the insert lose index 20.
                                    if (recentGameList.size > 20) {
                                        recentGameList.subList(20, recentGameList.size).clear()
                                    }
                                    SearchPrefs.getPrefs().putString("recent_game_list", Gson().toJson(recentGameList))
                                }
                                // When the stored recent list reads as empty, the "recent"
                                // category is left out of the fragment's category bar. A fragment
                                // currently on "recent" is then reloaded.
                                adapter.listener?.let {
                                    var categories = GameCategories.categories
                                    if (AppHelper.getRecentGames().isEmpty()) {
                                        val withoutRecent = ArrayList<CategoryItem>()
                                        for (category in categories) {
                                            if (category.id != "recent") {
                                                withoutRecent.add(category)
                                            }
                                        }
                                        categories = withoutRecent
                                    }
                                    val fragment=it.target as NewsListFragment
                                    fragment.gameCategoriesView.setCategories(categories)
                                    if (fragment.category == "recent") {
                                        fragment.loadCategory(null, fragment.category, false)
                                    }
                                }
                            }
                            // A non-HTTP URL returns here, which also skips the tracking at the
                            // end.
                            if (url != null && url.isNotEmpty()) {
                                if (!NewsUtils.isHttpUrl(url)) {
                                    return
                                }
                                // A deep link is tried first. If it fails, the page opens in the
                                // web view with the doc's title, and extra_ui_mode is true when
                                // night mode is off.
                                if (!SystemUiUtils.openDeepLink(adapter.context, url)) {
                                    val intent = Intent(view.context, CommercialWebViewActivity::class.java)
                                    intent.putExtra("extra_title", doc.title)
                                    intent.putExtra("extra_url", url)
                                    intent.putExtra("extra_ui_mode", !SystemUiUtils.isNightMode(view.context))
                                    (view.context as ActivityHost).startActivityIfNeeded(intent, 200)
                                }
                            } else {
                                // Without a URL, the doc's deep link, one link and store link are
                                // all passed on, together with the channel and span count.
                                val linkInfo = doc.linkInfo
                                NewsUtils.openNewsTarget(adapter.context, linkInfo?.deepLink, linkInfo?.oneLink, linkInfo?.storeLink, adapter.channel, adapter.spanCount)
                            }
                            // Position -600 skips all click tracking below.
                            if (position != -600) {
                                val sportsType = adapter.sportsType.toString()
                                val pageIndex = adapter.pageIndex
                                // A null page index is reported as -1.
                                CommonUtils.trackTabClick(pageIndex ?: -1, sportsType)
                                if (channel == "tiktok_word") {
                                    AccessibilityUtils.reportWord(adapter.subType ?: "trending")
                                }
                                // Null beacon or click-track lists count as empty; both are merged
                                // into one impression report.
                                val clickTrackUrl = doc.getClickTrackUrl() ?: emptyList()
                                val filterBeacons = doc.filterBeacons("CLICK") ?: emptyList()
                                NewsUtils.reportImpressions(filterBeacons + clickTrackUrl)
                                NewsUtils.reportTrackUrls(adapter.spanCount, doc.clickTrack, false)
                            }
                        }
                    }
                }
    }
}
