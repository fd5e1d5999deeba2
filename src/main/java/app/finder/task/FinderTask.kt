/*
 * Runs one of several unrelated jobs chosen by an integer task id, where each job reads a single
 * untyped payload and returns an untyped result. The largest job scores search result containers.
 * For each card it gathers click, exposure and intent counts from the search databases and
 * computes edit distance and longest common subsequence between each item's target and the current
 * query. It sends the batch as JSON to a JavaScript engine function and stores the best returned
 * score per card in SearchScoreManager's shared source weight map. Another job queues the sorting
 * scripts on that engine and pulls weight configuration back into SearchScoreManager, which the
 * scoring path then reads. The remaining ids fetch system services, run callbacks, build iterators
 * or handle the drawer resume path.
 */
package app.finder.task

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.view.View
import androidx.core.view.GestureDetectorCompat
import app.finder.startup.AppContext
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.drawer.FinderActivity
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import com.mi.appfinder.ui.globalsearch.searchPage.sort.score.config.ClassInScoreConfig
import com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent.UserIntentItemBean
import app.connectivity.HotspotController
import app.connectivity.DoNotDisturbController
import app.connectivity.SilentModeController
import app.connectivity.WirelessToggle
import app.jsengine.JsEngineViewModel
import entry.SearchEntry
import app.finder4.FinderSdkManager
import app.feed.ZeroPageListAdapter
import app.finder.adapter.SearchGestureListener
import app.adapter.extras.AppHelper
import app.search.animation.SearchContainerHolder
import java.io.File
import java.lang.ref.Reference
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.Callable
import app.cache2.EngineTask
import kotlin.jvm.internal.Ref
import logging.Logger
import matching.MatchType
import app.names.AppNameIndex
import app.search.config2.SearchPrefs
import app.search.score.ItemScoreResult
import app.search.score.SearchScoreManager
import script.ScriptFileTask
import search.ItemClickListener
import service.GlobalSearchService
import service.SearchExtensionKey
import app.registry.ServiceRegistry
import app.dispatch4.BranchState
import app.tracking.DauUploadTask
import app.thread2.ThreadPools

/**
 * A callable object whose invoke branches on taskId and casts payload to the type that branch
 * expects, so a payload of the wrong type throws ClassCastException when invoked.
 */
class FinderTask(
    val payload: Any?, val taskId: Int
) : () -> Any? {
    /**
     * Fixes the task id to 22, so invoking an instance built from a list returns an iterator over
     * that list.
     */
    constructor(params: List<Any?>) : this(params, 22)

    /**
     * Branches that only perform work return Unit or true as their result, and any task id with no
     * branch falls through to return null.
     */
    override fun invoke(): Any? {
        when (taskId) {
            // Returns the DAO's allStats property unchanged.
            6 -> return (payload as io.branch.search.internal.sqlite.appUsage.AppUsageStatsDao).allStats
            // Scores every container in the payload list in place and returns true. Containers are
            // handled one after another, and each one writes its card score into the shared source
            // weight map, so a later container with the same card name overwrites the earlier
            // value.
            8 -> {
                val containerList = payload as ArrayList<FinderContainer?>
                for (finderContainer in containerList) {
                    // A null entry in the list throws here through the non-null assertion.
                    val containerType = finderContainer!!.mContainerType
                    var cardName = ""
                    // Only the listed container types receive a card name. Any other type keeps
                    // the empty name, which skips scoring and leaves its elements untouched. Type
                    // 28 takes its name from the app category of the container.
                    when (containerType) {
                        28 -> cardName = AppHelper.getAppCategory(finderContainer).name
                        21 -> cardName = "APP"
                        22 -> cardName = "SHORTCUT"
                        40 -> cardName = "TOGGLES"
                        30 -> cardName = "SETTINGS"
                        24 -> cardName = "APP_ONLINE"
                        26 -> cardName = "APP_SEARCH"
                        27 -> cardName = "WEB_SEARCH"
                        38 -> cardName = "WIDGET_PRE"
                    }
                    val mElements = finderContainer!!.mElements
                    // The default pair has first set to false, which means the elements are not
                    // replaced at the end of the loop body.
                    var sorted = Pair<Boolean?, List<FinderEntity>>(false, mElements)
                    // Scoring needs both a card name and at least one element.
                    if (!TextUtils.isEmpty(cardName) && !mElements.isEmpty()) {
                        val searchState = SearchContainerHolder.getSearchBarController()
                        var query = ""
                        // A missing search bar controller and a null query both become the empty
                        // query.
                        if (searchState != null) query = searchState.query ?: ""
                        var classInScores: Map<String, ItemScoreResult> = emptyMap()
                        val defaultScore = SearchScoreManager.getDefaultFirstScore(cardName)
                        val searchScoreMap = SearchScoreManager.sourceWeightMap
                        // Only an exact default of -100.0 sends the card through per-item scoring.
                        // Any other value is stored directly as the card score in the else branch
                        // below.
                        if (defaultScore == -100.0) {
                            // startTime covers the whole per-card calculation, while startTime2
                            // covers only the card-level database reads that are logged below.
                            val startTime = System.currentTimeMillis()
                            val startTime2 = System.currentTimeMillis()

                            val queryClickTotal =
                                SearchItemDbManager.SearchItemDao.getQueryClickTotalCount(cardName)

                            // The w10 check is computed once, for whichever card reaches this
                            // point first, and is cached in SearchScoreManager.w10Enabled. Later
                            // cards reuse that value without checking their own weights.
                            val useGlobalIntent =
                                if (SearchScoreManager.w10Enabled != null) SearchScoreManager.w10Enabled!! else SearchScoreManager.hasWeight(
                                    cardName,
                                    "w10"
                                ).also { SearchScoreManager.w10Enabled = it }

                            // One batched query returns click counts keyed by unique string for
                            // all elements of this card. The result is null when the w10 flag is
                            // off.
                            val clickCountsMap = if (useGlobalIntent) {
                                val uniqueStrings = mElements.map { it.getUniqueString() }
                                SearchItemDbManager.IntentItemDao.queryClickCountsMap(
                                    uniqueStrings,
                                    cardName
                                )
                            } else null

                            // Sums the counts over every element of the card, so counts of 3, 0
                            // and 2 give 5. This total is passed to each item alongside its own
                            // count.
                            val clickCountWhenRecall = if (clickCountsMap != null) {
                                clickCountsMap.values.sum()
                            } else 0

                            // Card-level intent click count, which is 0 when the card has no w8
                            // weight.
                            val intentClickCount =
                                if (SearchScoreManager.hasW8Weight(cardName)) {
                                    SearchItemDbManager.IntentItemDao.queryClickCountBySource(cardName)
                                } else 0

                            val searchCardDao = SearchItemDbManager.SearchCardDao
                            // Query-level click and exposure totals, shared by every item of the
                            // card.
                            val queryClickCount = searchCardDao.getClickCountByQuery(query)
                            val queryExposureCount = searchCardDao.getExposureCountByQuery(query)

                            val costTime = System.currentTimeMillis() - startTime2
                            val logMessage = "类内DB耗时， source: $cardName,  costTime: $costTime"
                            Logger.i("CalcScore", logMessage)

                            val classInScoreConfigs = mutableListOf<ClassInScoreConfig>()

                            var index = 0
                            for (finderEntity in mElements) {
                                // The first element is always scored. Later elements are scored
                                // only for app source types, so any other card sends at most one
                                // config to the engine. The index still advances for every
                                // element.
                                if (index <= 0 || SearchScoreManager.isAppSourceType(cardName)) {
                                    val target = finderEntity.getTarget()
                                    val startTime3 = System.currentTimeMillis()

                                    val searchItemDao = SearchItemDbManager.SearchItemDao
                                    val searchItemBean =
                                        searchItemDao.queryItem(finderEntity.getUniqueString(), cardName)

                                    // Per-item count taken from the batched map, or 0 when the map
                                    // is absent or has no entry for this item.
                                    val clickCountWhenRecall2 =
                                        clickCountsMap?.get(finderEntity.getUniqueString()) ?: 0

                                    // This value depends only on the query and the card name, so
                                    // every item of a card gets the same link click count.
                                    val linkClickCount =
                                        if (SearchScoreManager.hasW8Weight(cardName)) {
                                            val intentItemDao = SearchItemDbManager.IntentItemDao
                                            val linkQuery =
                                                intentItemDao.createLinkQuerys(query)
                                            intentItemDao.queryLinkClickCounts(linkQuery, cardName)
                                        } else 0

                                    val userIntentItemBean = UserIntentItemBean(
                                        clickCountWhenRecall2,
                                        clickCountWhenRecall,
                                        linkClickCount,
                                        intentClickCount
                                    )

                                    // Both flags are combined with a non-short-circuit or, and a
                                    // null flag counts as off. When neither flag is on, the two
                                    // global intent fields passed to the config default to 0.0.
                                    val globalIntentItemBean =
                                        if ((SearchScoreManager.globalDirectIntentOpen == true) or (SearchScoreManager.globalLinkIntentOpen == true)) {
                                            val intentItemDao = SearchItemDbManager.IntentItemDao
                                            intentItemDao.getGlobalIntentScore(
                                                query,
                                                finderEntity.getUniqueString(),
                                                cardName
                                            )
                                        } else null

                                    val costTime2 = System.currentTimeMillis() - startTime3
                                    val logMessage2 =
                                        "类内DB耗时， item: ${finderEntity.getUniqueString()}, " +
                                                " costTime: $costTime2"
                                    Logger.i("CalcScore", logMessage2)

                                    // Only APP cards supply a name for the index lookup below, so
                                    // every other card ends up with fid -1.
                                    val uniqueString = if (cardName == "APP") {
                                        finderEntity.getUniqueString()
                                    } else ""

                                    val str = finderEntity.getUniqueString()

                                    // edit distance between target and query
                                    var shortLength = target!!.length
                                    // Levenshtein distance computed in a single rolling row. If
                                    // either string is empty, the distance is the length of the
                                    // other: an empty target keeps query.length, and an empty
                                    // query takes target.length.
                                    var editDistance = query.length
                                    if (shortLength != 0) {
                                        if (editDistance == 0) {
                                            editDistance = shortLength
                                        } else {
                                            val inner: String
                                            val outer: String
                                            // The longer string drives the outer loop and the row
                                            // is sized to the shorter one plus one. Both counters
                                            // are swapped so that shortLength holds the shorter
                                            // length and editDistance the longer.
                                            if (shortLength > editDistance) {
                                                val targetLength = target.length
                                                outer = target
                                                inner = query
                                                shortLength = editDistance
                                                editDistance = targetLength
                                            } else {
                                                outer = query
                                                inner = target
                                            }
                                            // The row starts as the distances from the empty
                                            // prefix: 0, 1, 2 and so on.
                                            val row = IntArray(shortLength + 1)
                                            for (k in 0..shortLength) {
                                                row[k] = k
                                            }
                                            for (i in 1..editDistance) {
                                                // diagonal keeps the previous row's value at k-1
                                                // before it is overwritten, which supplies the
                                                // substitution cell.
                                                var diagonal = row[0]
                                                val ch = outer[i - 1]
                                                row[0] = i
                                                for (k in 1..shortLength) {
                                                    val above = row[k]
                                                    val cost = if (inner[k - 1] == ch) 0 else 1
                                                    // Each cell takes the minimum of insertion, deletion
                                                    // and substitution. For target cat and query cut,
                                                    // the last row is 3,2,2,1, giving a distance of 1.
                                                    row[k] = Math.min(Math.min(row[k - 1] + 1, row[k] + 1), diagonal + cost)
                                                    diagonal = above
                                                }
                                            }
                                            // The last cell holds the distance between the full
                                            // strings.
                                            editDistance = row[shortLength]
                                        }
                                    }

                                    // length of the longest common subsequence of target and query
                                    val (shorter, longer) =
                                        if (target.length > query.length) Pair(query, target) else Pair(target, query)
                                    // Longest common subsequence computed with two rows sized to
                                    // the shorter string. current[0] is never written and stays 0.
                                    // Target maps and query map give 3. An empty string on either
                                    // side leaves current all zero, so commonLength is 0.
                                    val size = shorter.length + 1
                                    val previous = IntArray(size)
                                    val current = IntArray(size)
                                    for (row in 1..longer.length) {
                                        for (col in 1..shorter.length) {
                                            // A matching character extends the diagonal. Otherwise
                                            // the cell takes the larger of the cell above, from
                                            // the previous row, and the cell to the left, from the
                                            // current row.
                                            current[col] = if (shorter[col - 1] == longer[row - 1]) previous[col - 1] + 1
                                            else Math.max(previous[col], current[col - 1])
                                        }
                                        // The row is copied rather than swapped, because previous
                                        // must hold this row's values before the next pass
                                        // overwrites current.
                                        System.arraycopy(current, 0, previous, 0, size)
                                    }
                                    val commonLength = current[shorter.length]

                                    // The index lookup runs only for a non-empty APP name, and
                                    // every other case uses -1.
                                    val fid = if (!TextUtils.isEmpty(uniqueString)) {
                                        AppNameIndex.indexOfName(uniqueString)
                                    } else -1

                                    // Missing item, total or query records each contribute 0 or
                                    // 0.0 instead of failing.
                                    val hotScore = searchItemBean?.hotScore ?: 0.0
                                    val clickCount = searchItemBean?.clickCount ?: 0
                                    val totalClicks = queryClickTotal?.totalClicks ?: 0
                                    val clickQueryCount = searchItemBean?.clickQueryCount ?: 0
                                    val totalQueryClick = queryClickTotal?.totalQueryClick ?: 0
                                    val exposureCount = searchItemBean?.exposureCount ?: 0
                                    val queryClickCountTotal = queryClickCount?.totalClicks ?: 0
                                    val queryExposureCountMax = queryExposureCount?.maxExposureCount ?: 0

                                    // One config is built per scored item, and all of them are
                                    // serialized together for the engine. The arguments are
                                    // positional, so their order must follow the
                                    // ClassInScoreConfig constructor.
                                    classInScoreConfigs.add(
                                        ClassInScoreConfig(
                                            cardName,
                                            str,
                                            target,
                                            query,
                                            editDistance,
                                            commonLength,
                                            fid,
                                            hotScore,
                                            clickCount,
                                            totalClicks,
                                            clickQueryCount,
                                            totalQueryClick,
                                            exposureCount,
                                            queryClickCountTotal,
                                            queryExposureCountMax,
                                            finderEntity.matchType == MatchType.CommonVocabulary,
                                            userIntentItemBean.d,
                                            userIntentItemBean.sumD,
                                            userIntentItemBean.l,
                                            userIntentItemBean.sumL,
                                            globalIntentItemBean?.gid ?: 0.0,
                                            globalIntentItemBean?.gil ?: 0.0
                                        )
                                    )
                                }
                                index++
                            }

                            // With no configs there is no engine call and the score map is empty.
                            classInScores = if (classInScoreConfigs.isEmpty()) {
                                emptyMap()
                            } else {
                                // All configs go to the engine function calcClassInScore as a
                                // single JSON array string argument. When no engine is current,
                                // the result is null.
                                val jsPayload = arrayOf<Any>(Gson().toJson(classInScoreConfigs))

                                // 调用JS方法进行计算
                                val result = JsEngineViewModel.currentEngine?.execute("calcClassInScore", *jsPayload)

                                try {
                                    // Expects a JSON object that maps unique strings to scores. A
                                    // null result makes Gson return null, which leads to an empty
                                    // map. Malformed JSON is caught below and also yields an empty
                                    // map.
                                    val originalScores = Gson().fromJson<Map<String, Double>>(
                                        result,
                                        object : TypeToken<Map<String, Double>>() {}.type
                                    )

                                    if (originalScores == null) {
                                        emptyMap()
                                    } else {
                                        val oldMap: MutableMap<String, ItemScoreResult> =
                                            LinkedHashMap(originalScores.size)
                                        // Each key is matched back to the first element with the
                                        // same unique string. A key with no matching element still
                                        // gets an entry, with an empty target and no vocabulary
                                        // match. Insertion order follows the order of keys in the
                                        // engine's JSON.
                                        for ((key, value) in originalScores) {

                                            // 查找对应的FinderEntity以获取target
                                            val targetFinderEntityPayload =
                                                mElements.find { it.getUniqueString() == key }

                                            val targetScore = value
                                            val target =
                                                targetFinderEntityPayload?.getTarget() ?: ""
                                            val isVocabularyMatch =
                                                targetFinderEntityPayload?.matchType == MatchType.CommonVocabulary

                                            oldMap.put(
                                                key,
                                                ItemScoreResult(
                                                    targetScore,
                                                    target,
                                                    isVocabularyMatch
                                                )
                                            )
                                        }
                                        oldMap
                                    }
                                } catch (e: Exception) {
                                    Logger.i("CalcScore", "JSON解析失败: ${e.message}")
                                    emptyMap()
                                }
                            }

                            val costTime2 = System.currentTimeMillis() - startTime
                            val logMessage3 =
                                "类内总分数耗时， source: $cardName,  costTime: $costTime2, classInScores: $classInScores"
                            Logger.i("CalcScore", logMessage3)

                            var finalSource = 0.0
                            var finalTarget = ""
                            var hasVocabularyMatch = false
                            // The highest item score becomes the card score. When there are no
                            // scores, the card records 0.0 with an empty target and no vocabulary
                            // match.
                            val maxValue = classInScores.values.maxByOrNull { it.score }

                            if (maxValue != null) {
                                finalSource = maxValue.score
                                finalTarget = maxValue.target
                                hasVocabularyMatch = maxValue.isVocabularyMatch
                            }

                            // Written into SearchScoreManager's shared source weight map under
                            // this card name, replacing any value stored there before.
                            searchScoreMap[cardName] = finalSource
                            SearchScoreManager.logCalcScore(
                                cardName,
                                finalSource,
                                finalTarget,
                                hasVocabularyMatch
                            )

                            val isLiteGlobalSearchType = SearchScoreManager.isAppSourceType(cardName)
                            // Only app source types are reordered, into a new list. The order is
                            // descending by score, and items without a score count as 0.0. The
                            // sort is stable, so ties keep their original order: scores a=0.2 and
                            // b=0.9, with c missing, give b, a, c.
                            val finalItems = if (SearchScoreManager.isAppSourceType(cardName)) {
                                mElements.sortedWith(
                                    compareByDescending<FinderEntity> { classInScores[it.getUniqueString()]?.score ?: 0.0 }
                                ).toMutableList()
                            } else {
                                mElements
                            }

                            // first is true exactly when the elements were reordered into a copy.
                            sorted = Pair(isLiteGlobalSearchType, finalItems)
                        } else {
                            // Default path: the default score is stored unchanged and the first
                            // element's target is logged, while the elements keep their order.
                            searchScoreMap[cardName] = defaultScore
                            SearchScoreManager.logCalcScore(
                                cardName,
                                defaultScore,
                                mElements.firstOrNull()?.target ?: ""
                            )
                        }
                    }

                    // Elements are replaced only when scoring produced a separate sorted copy.
                    // Clearing first is needed because addAll appends. This is valid only because
                    // sorted.second is not mElements itself in this case.
                    if (sorted.first!!) {
                        finderContainer.mElements.clear()
                        finderContainer.mElements.addAll(sorted.second)
                    }
                }
                // Returns true whether or not any container was scored.
                return true
            }

            // Queues the sorting scripts on the current engine and then reads three configuration
            // objects from it, returning true.
            9 -> {
                val search_sort_js_exist =
                    File(AppContext.context!!.filesDir, "search_sort.js").exists()
                val payload2 = payload as JsEngineViewModel
                // A search_sort.js file in the app's files directory takes priority. Without that
                // file, the path search_sort/main.js is loaded through EngineTask instead and the
                // missing file is logged. If no engine is current, nothing is queued.
                if (search_sort_js_exist) {
                    val engineViewModel = JsEngineViewModel.currentEngine
                    if (engineViewModel != null) engineViewModel.runOnEngineThread(
                        ScriptFileTask(
                            2,
                            engineViewModel,
                            File(AppContext.context!!.filesDir, "search_sort.js")
                        )
                    )
                } else {
                    val engineViewModel = JsEngineViewModel.currentEngine
                    engineViewModel?.runOnEngineThread(
                        EngineTask(
                            engineViewModel,
                            payload2.app,
                            "search_sort/main.js",
                            1
                        )
                    )
                    Logger.i(payload2.tag, "initEngine: js file not exist")
                }
                // probe.js is queued in both cases, after the main script.
                val engineViewModel = JsEngineViewModel.currentEngine
                engineViewModel?.runOnEngineThread(
                    EngineTask(
                        engineViewModel,
                        payload2.app,
                        "search_sort/probe.js",
                        1
                    )
                )

                // Each config is fetched by name from the engine and parsed as a JSON object. A
                // null reply skips the update, and a parse failure is swallowed by runCatching, so
                // the previous value in SearchScoreManager stays in place.
                JsEngineViewModel.currentEngine?.execute("getClassInWeightConfig")?.let { json ->
                    runCatching {
                        SearchScoreManager.w8Records = Gson().fromJson(json, JsonObject::class.java)
                    }
                }

                JsEngineViewModel.currentEngine?.execute("getClassBetweenWeightConfig")?.let { json ->
                    runCatching {
                        SearchScoreManager.sourceRecords = Gson().fromJson(json, JsonObject::class.java)
                    }
                }

                JsEngineViewModel.currentEngine?.execute("getCardNames")?.let { json ->
                    runCatching {
                        SearchScoreManager.resourceNameRecords = Gson().fromJson(json, JsonObject::class.java)
                    }
                }

                return true
            }

            // Stores the engine's raw reply in the caller's ObjectRef and returns true only for
            // the exact string true. With no current engine, the reply is the empty string and the
            // result is false.
            10 -> {
                val engineViewModel = JsEngineViewModel.currentEngine
                val engineState = engineViewModel?.execute("isEnginValid") ?: ""
                (payload as Ref.ObjectRef<String>).element = engineState
                return engineState == "true"
            }

            // Runs the Runnable on the calling thread and returns Unit.
            11 -> {
                (payload as Runnable).run()
                return Unit
            }

            // Returns whatever the Callable returns, and any exception it throws propagates to the
            // caller.
            12 -> return (payload as Callable<*>)!!.call()
            // Looks up the notification service from the controller's context. A null service
            // would fail the non-null cast.
            16 -> {
                val systemService = (payload as DoNotDisturbController).context.getSystemService(
                    Context.NOTIFICATION_SERVICE
                )
                return systemService as NotificationManager
            }

            // Returns the context's main executor.
            17 -> return (payload as HotspotController).context.getMainExecutor()
            18 -> {
                val context = (payload as SilentModeController).context
                // The literal audio and wifi names match Context.AUDIO_SERVICE and
                // Context.WIFI_SERVICE, and a null service fails the cast in both cases.
                val systemService2 = context.getSystemService("audio")
                return systemService2 as AudioManager
            }

            19 -> {
                val context2 = (payload as WirelessToggle).context
                val systemService3 = context2.getSystemService("wifi")
                return systemService3 as WifiManager
            }

            // Resume handling for the finder activity. It redraws and reports for the view
            // controller, sets up the search layout and SDK state, may queue a usage upload and
            // sets the search extension key. It returns true.
            20 -> {
                val finderActivity = payload as FinderActivity
                Logger.debug("FinderActivity", "onResume: focus:" + finderActivity.focusRequested)
                val finderViewController = finderActivity.videoHolder
                if (finderViewController != null) {
                    Logger.debug("FinderViewController", "onLauncherResume()")
                    // The current state is redrawn only while the root view is visible. Data is
                    // reported only when the SDK is also ready.
                    if (finderViewController.searchView.visibility == View.VISIBLE) {
                        finderViewController.goToState(finderViewController.getState2())
                    }

                    // Reporting additionally needs the SDK to be initialized. A hidden view, or an
                    // SDK that is not initialized, only logs.
                    if (FinderSdkManager.initialized && finderViewController.searchView.visibility == View.VISIBLE) {
                        Logger.debug(
                            "FinderViewController",
                            "onLauncherResume() -->reportRequestData()"
                        )
                        finderViewController.listState.reportRequest()
                    } else {
                        Logger.debug("FinderViewController", "onLauncherResume() --> hide ")
                    }
                }

                val apsSearchContainerLayout = finderActivity.searchLayout
                val isFocus = finderActivity.focusRequested
                val reference: Reference<FinderActivity>? = apsSearchContainerLayout.activityRef
                // Layout setup runs only while the activity reference is still alive and the edit
                // text exists.
                if (reference != null && reference.get() != null) {
                    val baseActivity = apsSearchContainerLayout.activityRef.get()
                    Logger.debug("AppsSearchContainerLayout", "initEditTextFocus():focus:$isFocus")
                    if (apsSearchContainerLayout.editText != null) {
                        // The controller callback is cleared, and the layout's sdkEnabled flag is
                        // synced with the SDK manager before branching on it.
                        apsSearchContainerLayout.finderViewController.callback = null
                        val async =
                            FinderSdkManager.isSdkEnabled()
                        if (apsSearchContainerLayout.sdkEnabled != async) {
                            apsSearchContainerLayout.sdkEnabled = async
                        }
                        // With the SDK disabled, a pending task is stored on the controller. Then
                        // search mode 1 refreshes and mode 2 shows the empty state, while other
                        // modes do nothing here.
                        if (!async) {
                            val behavior = apsSearchContainerLayout.finderViewController
                            behavior.pendingTask = com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics.MultiKindCallback(
                                13,
                                apsSearchContainerLayout,
                                baseActivity
                            )
                            val searchMode = behavior.settings.searchMode()
                            if (searchMode == 1L) {
                                behavior.refresh(true)
                            } else if (searchMode == 2L) {
                                behavior.showState(BranchState.EMPTY_STATE)
                            }
                        } else {
                            // Focus handling is posted to the edit text only when focus was
                            // requested.
                            if (isFocus) {
                                apsSearchContainerLayout.editText.post(
                                    ItemClickListener(
                                        apsSearchContainerLayout,
                                        1
                                    )
                                )
                                Logger.debug(
                                    "AppsSearchContainerLayout",
                                    "initEditTextFocus():focus:tag:" + apsSearchContainerLayout.focusTag
                                )
                            }
                            if (!apsSearchContainerLayout.finderViewController.isReady()) {
                                // status is read before init is called, so the retry post depends
                                // on the state before this init, and only statuses 1 and 2
                                // schedule it.
                                if (!FinderSdkManager.initialized) {
                                    val status = FinderSdkManager.initState
                                    Logger.v(
                                        "AppsSearchContainerLayout",
                                        "FinderSDK is not initialized when entering drawer: $status"
                                    )
                                    FinderSdkManager.init(baseActivity!!.applicationContext)
                                    if ((status == 2) or (status == 1)) {
                                        apsSearchContainerLayout.post(
                                            ItemClickListener(
                                                apsSearchContainerLayout,
                                                2
                                            )
                                        )
                                    }
                                } else {
                                    // An initialized SDK with a controller that is not ready
                                    // triggers a content refresh and a layout update directly.
                                    apsSearchContainerLayout.refreshContent(true)
                                    apsSearchContainerLayout.updateLayout(true)
                                }
                            }
                        }
                    }
                }
                val prefs = SearchPrefs.getPrefs().sharedPreferences as SharedPreferences
                // A missing key reads as -1, so the elapsed time exceeds the threshold and an
                // upload is always queued. Otherwise the upload is queued when more than 1,800,000
                // ms, or 30 minutes, have passed. The stored time is not updated here.
                val launcher_DAU_upload_time = prefs.getLong("launcher_DAU_upload_time_0x10004", -1)
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - launcher_DAU_upload_time > 1800000) {
                    ThreadPools.executor.execute(
                        DauUploadTask(
                            currentTimeMillis
                        )
                    )
                }

                // The drawer extension key is set only when a global search service is registered.
                val globalSearchPagePayload =
                    ServiceRegistry.services[GlobalSearchService::class.java] as GlobalSearchService?
                if (globalSearchPagePayload != null) {
                    SearchEntry.extensionKey = SearchExtensionKey.Drawer
                }
                return true
            }

            // Returns an iterator over the payload array or list without copying it.
            21 -> return (payload as Array<Object?>)!!.iterator()
            22 -> return (payload as List<Object?>)!!.iterator()
            // Resets the search container to its zero state and returns Unit.
            24 -> {
                val searchContainerView = payload as SearchContainerView
                searchContainerView.resetToZeroState()
                return Unit
            }

            // Builds a gesture detector bound to the adapter's context, with a listener that wraps
            // the adapter.
            25 -> {
                val newsCardPageAdapter = payload as ZeroPageListAdapter
                val context3 = newsCardPageAdapter.context
                val gestureListener = SearchGestureListener(
                    newsCardPageAdapter,
                    3
                )
                return GestureDetectorCompat(context3, gestureListener)
            }

            // Returns the SQL source created by the search core.
            26 -> return (payload as io.branch.search.internal.BranchSearchCore).createSqlSource()
        }
        return null
    }
}
