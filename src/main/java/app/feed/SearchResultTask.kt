/*
 * Mode 0 refreshes a channel pager and hides a selection background. Mode 1 reports a probe event
 * and sends a chat request. Mode 2 turns a search answer into a filtered, highlighted container
 * list and posts it to the executor handler. Mode 3 reports a card exposure keyed by package name.
 * Any other mode sets the calling thread's priority from a NamedThreadFactory and then runs the
 * payload. Modes 1 and 2 read the algorithm through a WeakReference and skip their main work once
 * it has been collected.
 */
package app.feed

import android.content.ComponentName
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import result.ActionEntry
import app.adapter.extras.AppHelper
import model.BodyEntity
import app.cache.base.InstallationIds
import app.config2.CommonUtils
import app.delegate.TaggedDelegate
import app.dispatch2.DispatchRunnable
import app.executor.NamedThreadFactory
import app.finder.dispatch.SearchSource
import app.finder.json.MultiImageHolder
import app.finder2.QueryHighlighter
import app.finder4.FinderSdkManager
import app.finder5.ExecutorManager
import logging.Logger
import app.predownload.BranchSearchTask
import app.predownload.GlobalSearchAlgorithm
import app.predownload.PreDownloadAppController
import app.probe.TaskProbeEvent
import app.registry.BeltHolder
import app.request.RequestConfig
import app.search.animation.SearchContainerHolder
import app.search.config2.SearchPrefs
import stats.SearchStats
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.BranchMaskListItem
import java.util.ConcurrentModificationException

// Runs one of several deferred tasks, chosen by mode, on the given target and payload.
class SearchResultTask(val mode: Int, val target: Any?, val payload: Any?) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // The refresh only happens when the pager's adapter is a ChannelPagerAdapter; any
                // other adapter type is skipped without notice.
                val viewPager = target as ViewPager2
                (viewPager.adapter as? ChannelPagerAdapter)?.refreshRecyclerViews()
                (payload as ZeroPageListAdapter).apply {

                    // Only the first item of type 7 is looked at. findViewByPosition returns null
                    // when that row is not laid out, so an off-screen row is left unchanged.
                    var index = data.indexOfFirst { it.type == 7 }
                    if (index != -1) {
                        (recyclerView?.layoutManager as? LinearLayoutManager)?.findViewByPosition(index)?.findViewById<View>(R.id.select_bg)?.visibility =
                            View.GONE
                    }
                }
            }

            1 -> {
                val task = target as BranchSearchTask
                val algorithm = task.algorithmRef.get()
                // When the algorithm has been collected, neither the probe event nor the request
                // is sent.
                if (algorithm != null) {
                    val evt = TaskProbeEvent("local_rag_start")
                    val controller = SearchContainerHolder.getSearchBarController()
                    // The reported query comes from the search bar, or is empty when there is no
                    // controller, while the request itself uses task.query.
                    val q = controller?.query ?: ""
                    evt.putParam("query", q)
                    val fid = InstallationIds.getSearchSessionId(false)
                    evt.putParam("search_session_id", fid)
                    evt.report()
                    @Suppress("UNCHECKED_CAST")
                    AppHelper.sendAiChatRequest(task.query, payload as java.util.ArrayList<String>, algorithm.searchBarProxy)
                }
            }

            2 -> {
                val beltHolder = target as BeltHolder
                val fen = beltHolder.payload as BranchSearchTask
                val folder = fen.requestConfig
                val searchStats = folder.stats as SearchStats

                // Status is set before flush so the flushed stats carry it; the timestamp is set
                // after the flush.
                searchStats.status = 1
                searchStats.flush()
                searchStats.timestamp = System.currentTimeMillis()
                val holder = payload as MultiImageHolder
                // These two checks only log. Answers with these values still go through all of the
                // processing below.
                when (holder.value) {
                    4, 17, 12, 8 -> {
                        Logger.warn(
                            "GlobalSearchAlgorithm",
                            "onResults: Common: returned: wasCancelled"
                        )
                    }
                }
                when (holder.value) {
                    2, 6, 10, 15 -> {
                        Logger.warn("GlobalSearchAlgorithm", "onResults: Common: returned: hadError")
                    }
                }

                // The library (the session of query mode 2) answers a typed query with only the
                // containers it found (none: 21 with an empty list), where the default engine's answer
                // holds its app container even when empty; an answer without one clears the app card.
                // (A default-engine source that found nothing gives 21, with no list.)
                @Suppress("UNCHECKED_CAST") val answer = holder.primary as List<FinderContainer>?
                val results: List<FinderContainer>? =
                    if (FinderSdkManager.queryMode == 2L && answer != null && answer.none { it.mContainerType == 21 } && !TextUtils.isEmpty(fen.query)) answer + FinderContainer(null, 21, ArrayList<FinderEntity>())
                    else answer

                // A null answer is only logged. Unless searchType is -1, processing goes on with
                // null results, which the loop below reads as an empty list.
                if (null == results) {
                    Logger.warn("GlobalSearchAlgorithm", "onResults: Common: returned: results == null")
                    if (fen.searchType == -1) {
                        return
                    }
                }


                // The reference is read twice; the second read is the one kept, and it has its own
                // null check.
                val algorithmRef = fen.algorithmRef
                if (null != algorithmRef.get()) {
                    val alg = algorithmRef.get()

                    if (null != alg) {
                        // Stored even when null, because the loop below reads the containers back
                        // from folder.results.
                        folder.results = results
                        val waitTime = GlobalSearchAlgorithm.bestMatchWaitTime
                        val beginTime = System.currentTimeMillis()
                        val searchType = alg.lastSearchType
                        val data = ArrayList<FinderContainer>()
                        // Filtering and inserts run only while common data is not yet loaded.
                        // Otherwise data stays empty, and an empty list is highlighted and
                        // dispatched.
                        if (!folder.isCommonDataLoaded) {
                            Logger.debug("DataHandler", "assertCommonSearchData")
                            // Any exception ends the loop early but keeps the containers already
                            // added, and processing then continues.
                            try {
                                @Suppress("UNCHECKED_CAST")
                                val containers = (folder.results as List<FinderContainer>?) ?: ArrayList()
                                // Per-container and per-entity logging happens only when local
                                // logcat is enabled; containers without elements are skipped
                                // there.
                                if (CommonUtils.isLocalLogcatEnabled()) {
                                    containers.forEach { finderContainer ->
                                        if (finderContainer.mElements == null) return@forEach
                                        Logger.debug(
                                            "DataHandler",
                                            "onResults: finderContainer: ${finderContainer.mContainerType} finderContainer.mElements: ${finderContainer.mElements.size}"
                                        )
                                        finderContainer.mElements.forEach { subItem ->
                                            Logger.debug(
                                                "DataHandler",
                                                "subItem: BranchEntity${subItem.toString()}"
                                            )
                                        }
                                    }
                                }
                                for (finderContainer in containers) {
                                    // A type 22 container is dropped for common searches. It is
                                    // also dropped on a non-common search when the
                                    // searchable_switch_shortcuts switch is off, or when
                                    // searchType is 256.
                                    if (finderContainer.mContainerType == 22) {
                                        if (searchStats.isCommonSearch || !searchStats.isCommonSearch && !SearchPrefs.getSwitch(
                                                "searchable_switch_shortcuts",
                                                true
                                            ) || searchType == 256
                                        ) {
                                            continue
                                        }

                                    }
                                    // A type 21 container is dropped only on a non-common search
                                    // with the app_is_open_or_not switch off.
                                    if (!searchStats.isCommonSearch && !SearchPrefs.getSwitch(
                                            "app_is_open_or_not",
                                            true
                                        ) && finderContainer.mContainerType == 21
                                    ) {
                                        continue
                                    }
                                    // For searchType 256, the containers that survive the checks
                                    // above are kept as they are, without the 10-element cap
                                    // below.
                                    if (searchType == 256) {
                                        data.add(finderContainer)
                                        continue
                                    }
                                    // Clearing the subList view removes the tail from the
                                    // container's own list. For example, 14 elements become the
                                    // first 10, and a list of 10 or fewer is left untouched.
                                    if (finderContainer.mContainerType == 21 && null != finderContainer.mElements && finderContainer.mElements.size > 10) {
                                        val tails: MutableList<FinderEntity> =
                                            finderContainer.mElements.subList(10, finderContainer.mElements.size)
                                        tails.clear()
                                    }
                                    data.add(finderContainer)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            Logger.debug("DataHandler", "...assertCommonSearchData")
                            val inserts = folder.inserts
                            // Inserts go in front of the first type 25 container, or else in front
                            // of the first type 26 container, or else at the end. Common searches
                            // get no inserts.
                            if (!searchStats.isCommonSearch && inserts != null) {
                                val container: FinderContainer? =
                                    data.find { it?.mContainerType == 25 }
                                if (null != container) {
                                    data.addAll(data.indexOf(container), inserts)
                                } else {
                                    val analyzingView: FinderContainer? =
                                        data.find { it?.mContainerType == 26 }
                                    if (null != analyzingView) {
                                        data.addAll(data.indexOf(analyzingView), inserts)
                                    } else if (inserts.isNotEmpty()) {
                                        data.addAll(inserts)
                                    }
                                }
                            }
                            // firstContainer is set to the first tail entry, or to null for an
                            // empty tail, and is left as it was when tail is null.
                            if (!searchStats.isCommonSearch) {
                                val results2 = folder.tail
                                if (results2 != null) {
                                    RequestConfig.firstContainer =
                                        if (results2.isEmpty()) null else results2[0] as FinderContainer
                                }
                            }

                        }

                        val query = fen.query
                        if (!TextUtils.isEmpty(query)) {
                            // Highlighting runs inside runCatching, so an exception stops it
                            // partway, yet the data is still dispatched.
                            runCatching {
                                data.forEach {
                                    // Type 29 containers highlight BodyEntity text into spanBody.
                                    // All other containers highlight ActionEntry text1, a second
                                    // field chosen by category, and every entity's title.
                                    if (it.mContainerType == 29) {
                                        it.mElements?.forEach { entity ->
                                            val bodyEntity = entity as? BodyEntity
                                            if (bodyEntity != null) {
                                                val body = bodyEntity.text
                                                if (body != null) {
                                                    bodyEntity.spanBody = QueryHighlighter.highlight(
                                                        body,
                                                        query,
                                                    )
                                                }
                                            }
                                        }
                                    } else {
                                        val cat = AppHelper.getAppCategory(it)
                                        it.mElements?.forEach { entity ->
                                            val actionEntity = entity as? ActionEntry
                                            if (actionEntity != null) {
                                                actionEntity.text1?.let { tx ->
                                                    actionEntity.text1OfCharSequence =
                                                        QueryHighlighter.highlight(
                                                            tx,
                                                            query,
                                                        )
                                                }

                                                // Only two categories highlight a second line: the
                                                // first case uses text2URL and CONTACT uses text2,
                                                // while the rest leave it unset.
                                                @Suppress("NON_EXHAUSTIVE_WHEN")
                                                when (cat) {
                                                    SearchSource.YOUTUBE -> actionEntity.text2URL?.let { tx ->
                                                        actionEntity.text2OfCharSequence = QueryHighlighter.highlight(
                                                            tx, query
                                                        )


                                                    }
                                                    SearchSource.CONTACT -> actionEntity.text2?.let { tx ->
                                                        actionEntity.text2OfCharSequence = QueryHighlighter.highlight(
                                                            tx, query
                                                        )
                                                    }
                                                    else -> {}
                                                }

                                            }
                                            // The title is highlighted for every non-null entity,
                                            // whether or not it is an ActionEntry, after
                                            // converting it to a String.
                                            if (entity != null) {
                                                val entityTitle = entity.title

                                                if (entityTitle != null) {
                                                    entity.spanTitle = QueryHighlighter.highlight(
                                                        entityTitle.toString(),
                                                        query,
                                                    )
                                                }
                                            }

                                        }

                                    }
                                }
                            }.onFailure {
                                if (it is ConcurrentModificationException) {
                                }
                            }

                        }


                        Logger.info(
                            "GlobalSearchAlgorithm",
                            "handleData cost:" + (System.currentTimeMillis() - beginTime)
                        )

                        // The filtered, highlighted data is handed off through the handler
                        // together with the algorithm, query and result cache, so it is consumed
                        // there after this task returns.
                        ExecutorManager.executors.handler.post(
                            DispatchRunnable(
                                alg,
                                query,
                                data,
                                fen.resultCache,
                                10,
                            )
                        )

                    }


                }
            }
            3 -> {

                val receiver = (target as TaggedDelegate)
                val packageName: ComponentName? = payload as ComponentName?
                if (packageName != null) {
                    // Several package names share a constant, such as the two that give CONTACT.
                    // Any unlisted package, including a listed name in different letter case,
                    // gives OTHER.
                    val searchSource2 = when (packageName.packageName) {
                        "com.google.android.youtube" -> {
                            SearchSource.YOUTUBE
                        }
                        "com.spotify.music" -> {
                            SearchSource.SPOTIFY
                        }
                        "com.mi.android.globalFileexplorer" -> {

                            SearchSource.FILE
                        }
                        "com.lazada.android" -> {
                            SearchSource.LAZADA
                        }
                        "com.miui.player" -> {
                            SearchSource.MI_MUSIC
                        }
                        "com.miui.notes" -> {
                            SearchSource.NOTE
                        }
                        "com.zhiliaoapp.musically" -> {
                            SearchSource.TIKTOK
                        }
                        "com.ss.android.ugc.trill" -> {
                            SearchSource.TIKTOK
                        }
                        "com.booking" -> {
                            SearchSource.BOOKING
                        }
                        "com.miui.videoplayer" -> {
                            SearchSource.MI_VIDEO
                        }
                        "com.mi.globalminusscreen" -> {
                            SearchSource.WIDGET
                        }
                        "com.android.thememanager" -> {
                            SearchSource.MI_THEME
                        }
                        "com.android.contacts" -> {
                            SearchSource.CONTACT
                        }
                        "com.google.android.contacts" -> {
                            SearchSource.CONTACT
                        }
                        "com.android.mms" -> {
                            SearchSource.MMS
                        }
                        "com.xiaomi.glgm" -> {
                            SearchSource.GAME_CENTER
                        }
                        else -> {
                            SearchSource.OTHER
                        }
                    }
                    // Reported only for a non-null ComponentName. The app code comes from the
                    // delegate, which is cast to PreDownloadAppController.
                    app.exposure.ExposureReporter.reportCard(
                        searchSource2.kind,
                        packageName.packageName,
                        (receiver.delegate as PreDownloadAppController).appInfo.code,
                    )
                }


            }
            else -> {

                val target1 = target as NamedThreadFactory
                (target1).apply {
                    // Int.MAX_VALUE leaves the priority alone. Any other value is applied to the
                    // calling thread before the payload runs on that same thread.
                    if (priority != Int.MAX_VALUE) {
                        android.os.Process.setThreadPriority(priority)
                    }
                }
                (payload as Runnable).run()
            }


        }
    }
}
