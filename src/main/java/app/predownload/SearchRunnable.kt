/*
 * Runs one pass of the global search on a worker thread, using the query, result cache and handler
 * from the shared BranchSearchTask. It delivers every result through request.searchBarProxy, which
 * must be non-null at that point. Mode 0 only picks and reports a best match from the sections
 * already cached. Any other mode runs local search first and then the NLP/AI search. Local search
 * reads the cache's isBestMatch flag, which the best-match pass sets, and the AI pass can schedule
 * a delayed trunk search on the task's worker handler.
 */
package app.predownload

import android.Manifest
import android.content.ComponentName
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import androidx.core.app.ActivityCompat
import search.sections.KindedSearchSection
import search.sections.SearchSection
import search.sections.SearchType
import app.cache.base.SearchSourceVale
import app.exposure.ExposureReporter
import app.util7.FileSearch
import app.files.StoragePermission
import logging.Logger
import app.capability.NlpManager
import app.pkg.PackageUtils
import app.search.config2.SearchPrefs
import app.ragconfig.RagConfig
import nlp.guide.LocalRagResult
import ui.results.ResultComparator
import app.search.score.SearchScoreManager
import app.finder.adapter.SearchInAppLoader
import app.source.RelatedSearchLoader
import app.search.strings.SearchStrings
import app.finder.dispatch.SearchableSourceRegistry
import app.finder.startup.AppContext
import app.cache.base.InstallationIds
import app.cache.base.ResultContentReturnEvent
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.common.bean.ShortcutEntity
import model.BodyEntity as SmsItem
import com.mi.appfinder.ui.globalsearch.airag.bean.AiRagResult
import com.mi.appfinder.ui.globalsearch.airag.bean.Status
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Collections

/**
 * mode decides which pass run() performs. A single instance runs its passes one after another on
 * the calling thread.
 */
internal class SearchRunnable(
    private val state: BranchSearchTask,
    private val request: GlobalSearchAlgorithm,
    private val mode: Int
) : Runnable {
    /**
     * Picks one cached section as the best match, gives it to the bar and reports its selected
     * item. The picking and reporting happen only when the best-match switch is on and
     * currentUpdaterId is -1.
     */
    private fun executeBestMatch() {
        val state = state
        val request = request
        if (SearchPrefs.isBestMatchSwitch()) {
            if (state.currentUpdaterId == -1) {
                val t = System.currentTimeMillis()
                val c = state.resultCache
                val query = state.query
                var selectList: SearchSection? = null
                if (SearchPrefs.isBestMatchSwitch()) {
                    val sectionMap = c.sections
                    if (sectionMap.isNotEmpty()) {
                        // The flag is set as soon as the cache has any section, even if no section
                        // ends up chosen. After that, executeLocalSearch no longer adds a
                        // local-file section.
                        c.isBestMatch = true
                        val otherCardCollection: MutableList<SearchSection> = mutableListOf()
                        val selectCollection: MutableList<SearchSection> = mutableListOf()
                        val collection = ArrayList(sectionMap.values)
                        //优先找返回内容包括当前query
                        for (it in collection) {
                            // Sections whose search(query) is true become candidates. A
                            // non-matching section is dropped from the fallback only when
                            // hasResults() is false, so non-matching sections that have results
                            // stay in it.
                            if (it.search(query)) {
                                selectCollection.add(it)
                            } else {
                                if (!it.hasResults()) {
                                    otherCardCollection.add(it)
                                }
                            }
                        }
                        // Matching sections always win over the fallback, and compareSections
                        // orders both lists. For example, with A matching and B only having
                        // results, A is chosen. With no match at all, B competes only with the
                        // other sections that have results.
                        if (selectCollection.isNotEmpty()) {
                            selectCollection.sortWith(Comparator { first, second -> c.compareSections(first, second) })
                            selectList = selectCollection[0]
                            selectList.removeSelected()
                        } else {
                            if (otherCardCollection.isNotEmpty()) {
                                collection.removeAll(otherCardCollection)
                            }
                            if (collection.isNotEmpty()) {
                                collection.sortWith(Comparator { first, second -> c.compareSections(first, second) })
                                selectList = collection[0]
                                selectList.removeSelected()
                            }
                        }
                    }
                }
                // This is passed even when it is null, so the bar also hears about passes where
                // nothing qualified.
                request.searchBarProxy!!.setBastMatchResult(selectList)
                if (selectList != null) {
                    // Reporting depends on the section type. Each cast assumes getSelected()
                    // returns the class for that type, and the types not listed report nothing.
                    if(selectList.getSelected() != null) {
                        when (selectList.type) {
                            SearchType.EXTENDS -> {
                                val item = selectList.getSelected() as ExtendsBean
                                ExposureReporter.reportBeans("best_match",
                                    query, ArrayList(listOf(item)))
                            }
                            SearchType.APP, SearchType.CONTACT, SearchType.SETTING, SearchType.NOTE, SearchType.CALENDAR -> {
                                val item = selectList.getSelected() as FinderEntity
                                ExposureReporter.reportEntities(query, ArrayList(listOf(item)))
                            }
                            SearchType.ENTITY_LIST -> {
                                val item = selectList.getSelected() as MutableList<FinderEntity>
                                ExposureReporter.reportEntities(query, item)
                            }
                            SearchType.SHORTCUT -> {
                                // The one selected shortcut produces at most one event, and only
                                // when its title text is non-empty. The event carries the package
                                // name (empty when null), the title and the shortcut id.
                                val demotionList = ArrayList(listOf(
                                    selectList.getSelected() as ShortcutEntity))
                                if (demotionList.isEmpty()) {
                                } else {
                                    for (it in demotionList) {
                                        val content = it.title.toString()
                                        if (!TextUtils.isEmpty(content)) {
                                            val event = ResultContentReturnEvent()
                                            ResultContentReturnEvent.addKeyboardSwitch(event)
                                            event.put("location_card","best_match")
                                            event.put("package_name",
                                                it.packageName ?: "")
                                            event.put("content", content)
                                            event.put("shortcut_id", it.shortcutId)
                                            val sessionId = InstallationIds.getSearchSessionId(false)
                                            ResultContentReturnEvent.addSearchSession(event, sessionId)
                                            event.put("query", query)
                                            event.put("source", SearchStrings.sourceId)
                                            ResultContentReturnEvent.addSearchHintSwitch(event)
                                            event.report()
                                        }
                                    }
                                }
                            }
                            SearchType.SMS -> {
                                // This reports like the shortcut case but with an empty package
                                // name and the message body as content. An empty body sends no
                                // event.
                                val demotionList = ArrayList(listOf(
                                    selectList.getSelected() as SmsItem))
                                for (it in demotionList) {
                                    val content = it.body
                                    if (!TextUtils.isEmpty(content)) {
                                        val event = ResultContentReturnEvent()
                                        ResultContentReturnEvent.addKeyboardSwitch(event)
                                        event.put("location_card","best_match")
                                        event.put("package_name",
                                            "")
                                        event.put("content", content!!)
                                        val sessionId = InstallationIds.getSearchSessionId(false)
                                        ResultContentReturnEvent.addSearchSession(event, sessionId)
                                        event.put("query", query)
                                        event.put("source", SearchStrings.sourceId)
                                        ResultContentReturnEvent.addSearchHintSwitch(event)
                                        event.report()
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
                // The elapsed time is logged only when the selection branch above actually ran.
                val t1 = System.currentTimeMillis()
                Logger.info("GlobalSearchAlgorithm", "best match cost time:${(t1 - t)}")
            }
        }
        // This is reached on every mode-0 run, even with the switch off or an updater id set, so
        // the bar is always told that the pass ended.
        request.searchBarProxy!!.onBestMatchFinished()
    }

    /**
     * Stops at once if the bar is canceled. Otherwise it updates, in order, the permission cards,
     * local files, related or web search, and in-app search, and then logs the time taken.
     */
    private fun executeLocalSearch() {
        val state = state
        val request = request
        val query = state.query
        val cachedResult = state.resultCache
        val bar = request.searchBarProxy!!
        if (bar.isCanceled) return
        val t = System.currentTimeMillis()
        val context = AppContext.application
        val prefs = SearchPrefs.getPrefs().sharedPreferences
        //需要展示引导权限弹窗
        if (prefs.getBoolean("need_show_guide_permissions_card", true)) {
            //以下发起授权请求
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ||
                !SearchPrefs.getSwitch("pref_can_request_contacts_permission", true)) {
                bar.removePermissionCard(Manifest.permission.READ_CONTACTS)
            } else {
                //获取查询联系人权限卡片的分数
                SearchScoreManager.logCalcScore("CONTACT", SearchScoreManager.getDefaultFirstScore("CONTACT"))
                //发起请求联系人权限的请求
                bar.addPermissionCard(Manifest.permission.READ_CONTACTS)
            }

            // The SMS card is offered only when the NLP init status is 0, SMS permission is
            // missing and SMS requests are still allowed. Every other combination removes it.
            if (NlpManager.instance.getInitStatus() == 0
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                && SearchPrefs.getSwitch("pref_can_request_sms_permission", true)) {
                //获取查询短信权限卡片的分数
                SearchScoreManager.logCalcScore("SMS", SearchScoreManager.getDefaultFirstScore("SMS"))
                //发起请求短信权限的请求
                bar.addPermissionCard(Manifest.permission.READ_SMS)
            } else {
                bar.removePermissionCard(Manifest.permission.READ_SMS)
            }

        }

        //获取本地文件
        if (!SearchableSourceRegistry.isRegistered("com.mi.android.globalFileexplorer")) {
            // Files are searched here only when that package is not registered as a searchable
            // source. Without storage permission, the bar gets null only while storage requests
            // are allowed.
            if (StoragePermission.isGranted(context)) {
                val listSwitchType = SearchPrefs.getSwitch("local_file_is_open_or_not", true)
                if (listSwitchType) {
                    app.exposure.ExposureReporter.reportCard("local_files", "", query)
                    // At most 10 files are requested, and they are sorted by their natural order
                    // before the bar and the report see them.
                    val fileMaxSize = 10
                    val files = FileSearch.search(context!!, query ?: "", fileMaxSize)
                    Collections.sort(files)
                    bar.setLocalFiles(files)
                    ExposureReporter.reportBeans("local_files", query, files)
                    //已确定最佳匹配时本地文件不再参与
                    if (files.isNotEmpty() && !cachedResult.isBestMatch) {
                        val section = KindedSearchSection(SearchType.LOCAL_FILE, files, 0)
                        cachedResult.addSection(section)
                    }
                }
            } else {
                if (SearchPrefs.getSwitch("pref_can_request_storage_permission", true)) {
                    bar.setLocalFiles(null)
                }
            }
        }
        //获取相关搜索结果
        if (prefs.getInt("network_search_type", 0) == 2) {
            //需要展示相关搜索结果
            if (prefs.getBoolean("related_search_switch", false)) {
                val loader = RelatedSearchLoader.instance
                app.exposure.ExposureReporter.reportCard(loader.cardName(), "", query)
                val appContext = context!!
                loader.query = query
                //取消上一次仍在进行的请求
                val job = loader.job
                if (job != null && job.isActive) {
                    job.cancel()
                }
                // The new job runs loadSuggestions on the IO dispatcher and is stored in
                // loader.job, so the next query can cancel it. setSuggestions(emptyList()) runs on
                // this thread right after the launch without waiting for the job.
                loader.job = GlobalScope.launch(Dispatchers.IO) {
                    loader.loadSuggestions(appContext, query, bar)
                }
                bar.setSuggestions(emptyList())
            }
        } else {
            //获取浏览器搜索结果
            SearchScoreManager.logCalcScore("WEB_SEARCH", SearchScoreManager.getDefaultFirstScore("WEB_SEARCH"))
            app.exposure.ExposureReporter.reportCard("browser", "", query)
            //界面未就绪时先缓存，就绪后再展示
            synchronized(bar.resultLock) {
                if (bar.isLayoutPending) {
                    bar.pendingResults.add(Runnable { bar.container!!.showWebSearch() })
                } else {
                    bar.container!!.showWebSearch()
                }
            }
            //加入日志
            ExposureReporter.reportCard("browser", "", query)
        }
        //获取app内搜索结果
        app.exposure.ExposureReporter.reportCard("in_app_search", "", query)
        // The configs load lazily on first use, under SearchInAppLoader.lock, so concurrent
        // searches do not load twice. If load() still leaves them null, the in-app block below is
        // skipped.
        val inAppConfigList = synchronized(SearchInAppLoader.lock) {
            var configs = SearchInAppLoader.configs
            if (configs == null) {
                SearchInAppLoader.load()
                configs = SearchInAppLoader.configs
            }
            configs
        }

        if (!inAppConfigList.isNullOrEmpty()) {
            //app内搜索结果卡片的分数
            SearchScoreManager.logCalcScore("APP_SEARCH", SearchScoreManager.getDefaultFirstScore("APP_SEARCH"))
            bar.setSearchInAppResult(inAppConfigList)
            if (inAppConfigList.isNotEmpty()) {
                // One event is sent per config with a non-empty package name, and that package
                // name serves as both the package and the content.
                for (sic in inAppConfigList) {
                    val content = sic.packageName
                    if (!TextUtils.isEmpty(content)) {
                        val event = ResultContentReturnEvent()
                        ResultContentReturnEvent.addKeyboardSwitch(event)
                        event.put("location_card","in_app_search")
                        event.put("package_name", sic.packageName)
                        event.put("content", content)
                        val sessionId = InstallationIds.getSearchSessionId(false)
                        ResultContentReturnEvent.addSearchSession(event, sessionId)
                        event.put("query", query)
                        event.put("source", SearchStrings.sourceId)
                        ResultContentReturnEvent.addSearchHintSwitch(event)
                        event.report()
                    }
                }
            }
        }

        // The time taken covers everything after the cancel check, including the synchronous file
        // search but not the related-search job.
        val t1 = System.currentTimeMillis()
        Logger.debug("CompositeSearchRequestManager","local Search cost time: ${(t1 - t)}")
    }

    /**
     * Builds a search scope from the NLP sources that are allowed, enabled and installed, and runs
     * a universal search with it. Non-empty results go to the bar. Then, depending on r.first, it
     * either starts the local RAG trunk search or reports NotFound.
     */
    private fun executeAiPcSearch() {
        val state = state
        val request = request
        val nlp = NlpManager.instance
        val query = state.query
        //根据可用的NLP搜索源生成搜索范围
        val buffer = StringBuffer()
        val activeSources = nlp.activeSources
        // activeSources is cleared and refilled on every run, so it holds only the sources that
        // passed this time.
        activeSources.clear()
        val sourceScopes = nlp.sourceScopes
        var scope = 0
        for (entry in sourceScopes.entries) {
            val key = entry.key
            val name = ComponentName.unflattenFromString(key)
            val isAllowUserNLP = nlp.isAllowUserNLP() && sourceScopes.containsKey(key)
            val isEnabledNLP = NlpManager.isEnabledNLP(key)
            val application = nlp.application
            // When nlp.application is null, no source is accepted and scope stays 0.
            if (application != null) {
                val uninstalled = PackageUtils.isUninstalled(application, name?.packageName)
                Log.i("qsb.NLPManager",
                    "isUseNLP: $key, isInstalled = ${!uninstalled} isAllowUserNLP = $isAllowUserNLP, isEnabledNLP = $isEnabledNLP")
                if (isAllowUserNLP && isEnabledNLP && !uninstalled) {
                    buffer.append(entry.key)
                    buffer.append(" ")
                    // Scopes are combined by bitwise OR; for example, sources with values 1 and 4
                    // give scope 5.
                    scope = entry.value or scope
                    Logger.info("qsb.NLPManager", "NLP\u641c\u7d22\u6e90\u641c\u7d22:" + entry.key)
                    activeSources.add(entry.key)
                }
            }
        }
        Logger.info("qsb.NLPManager", "NLP createSearchScope: $buffer,scope = $scope")
        val r = nlp.performUniversalSearch(10, scope, query)
        if (r.second.isNotEmpty()) {
            //请求ai搜索结果
            request.searchBarProxy!!.setAiSearchResult(r.second)
            // NotFound is sent only when results exist but r.first is false. Empty results send
            // nothing at all.
            if (r.first) {
                // The RAG path needs the local RAG switch on, the local RAG setting equal to 2,
                // RAG permission on and a non-empty model name.
                if (SearchPrefs.getSwitch("local_rag_setting_switch", true)
                    && SearchPrefs.getLocalRagSwitch() == 2
                    && SearchPrefs.isLocalRagPermissionOn()
                    && !TextUtils.isEmpty(RagConfig.modelName)) {
                    // Only chunks with text and a non-empty chunkId are kept. They are ranked by
                    // ResultComparator and cut to LocalRagResult.TOP_COUNT.
                    val aiResult = r.second.asSequence()
                        .flatMap { it.chunks }
                        .filter { it.text2 != null }
                        .filter { !it.chunkId.isNullOrEmpty() }
                        .sortedWith(ResultComparator())
                        .take(LocalRagResult.TOP_COUNT)
                    // A LinkedHashMap keeps the ranked order. A repeated chunkId keeps its first
                    // position but takes the last text, while types and scores still get one entry
                    // per chunk.
                    val chunkMap = LinkedHashMap<String, String>()
                    val types: MutableList<String> = mutableListOf()
                    val scores: MutableList<String> = mutableListOf()
                    aiResult.forEach {
                        chunkMap[it.chunkId] = it.text2!!
                        // Any sourceType value not listed is labeled "file"; for example, 8 gives
                        // "file".
                        types.add(when (it.sourceType) {
                            1 -> "pic"
                            2 -> "notes"
                            4 -> "msg"
                            16 -> "audio"
                            else -> "file"
                        })
                        scores.add(it.score.toString())
                    }
                    // joinToString uses its default ", " separator, so types and scores line up
                    // position by position in the report.
                    val typeText = types.joinToString()
                    val scoreText = scores.joinToString()
                    val scoreEvent = SearchSourceVale("top_retrieval_score")
                    scoreEvent.put("scores", scoreText)
                    scoreEvent.put("chunk_type", typeText)
                    val sessionId = InstallationIds.getSearchSessionId(false)
                    scoreEvent.put("search_session_id", sessionId)
                    scoreEvent.report()

                    val trunks = ArrayList<String>()
                    if (chunkMap.isNotEmpty()) {
                        //通过chunk_id获取对应的消息内容
                        chunkMap.forEach(
                            ChunkResultCollector(state, trunks)
                        )
                        // If no lookup added anything, the raw chunk texts are used instead, so
                        // trunks is non-empty here whenever chunkMap is.
                        if(trunks.isEmpty()) {
                            trunks.addAll(chunkMap.values)
                        }
                        if (trunks.isNotEmpty()) {
                            request.searchBarProxy!!.setAiRageResult(AiRagResult(Status.Start, aiData = r.second))
                            val handler = state.workerHandler
                            // Clearing every pending callback and message on the worker handler
                            // drops any earlier delayed trunk search. Only the latest one then
                            // fires, 500 ms after this point.
                            handler.removeCallbacksAndMessages(null)
                            handler.postDelayed({ state.searchTrunks(trunks) }, 500L)
                        }
                    }
                }
            } else {
                request.searchBarProxy!!.setAiRageResult(AiRagResult(Status.NotFound))
            }
        }
    }

    override fun run() {
        when(mode){
            0 ->{executeBestMatch()}
            else -> {
                // Local search runs before the AI search on the same thread, so the local cards
                // reach the bar before the NLP results.
                executeLocalSearch()
                executeAiPcSearch()
            }
        }
    }
}
