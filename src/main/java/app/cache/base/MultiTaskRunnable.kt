/*
 * Runs one of three unrelated jobs selected by type. Its inputs come in four untyped slots, and
 * each branch casts them to what it needs. Type 0 sends one show event per displayed search result
 * and, along the way, computes user-intention scores from the intent click database and stores
 * them in the calculator's scoreCache, where click reporting later reads them. Type 1 wires up
 * application startup: registries, display metrics, reporters, SDK init, the AI prediction service
 * and the network host, then queues two startup tasks. Any other type moves a WorkManager job into
 * the foreground and notifies the foreground service.
 */
package app.cache.base

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.text.TextUtils
import android.view.WindowManager
import androidx.work.impl.foreground.SystemForegroundService
import app.desktop.DesktopRepository
import app.task2.TaskDispatcher
import app.finder.startup.AppContext
import app.finder.startup.FinderInitTask
import startup.StartupCallback
import startup.StartupListener
import app.layout.ViewportLayoutHelper
import logging.Logger
import com.mi.appfinder.ui.config.apihost.ApiHostResolver
import network.RetrofitHelper
import app.perf.PerformanceTracker
import app.tracking.ReporterRegistry
import app.tracking.EventPublisher
import app.finder4.FinderSdkManager
import app.search.config2.SearchPrefs
import app.search.score.ClickScoreCalculator
import app.search.score.SearchScoreManager
import service.GlobalSearchService
import app.registry.ServiceRegistry
import app.thread2.ThreadPools
import app.config2.DensityUtil
import com.mi.appfinder.common.bean.ISort
import com.mi.appfinder.ui.globalsearch.aipredict.StackAiEnginService
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent.UserIntentItemBean
import com.xiaomi.aicr.cognition.CognitionManager
import androidx.work.ForegroundInfo
import androidx.work.Logger as WorkLogger
import workforeground.SystemForegroundDispatcher
import workprocessor.Processor
import workspec.WorkSpecs
import workstate.WorkStates
import androidx.work.impl.utils.WakeLocks
import workutils.WorkForegroundUpdater
import app.settings.initSettingsCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.UUID

class MultiTaskRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val type: Int
) : () -> Any? {

    override fun invoke(): Any? {
        return when(type) {
            0 -> {
                // Slots for this type: first is the result list, second the location card, third
                // the query and fourth the card order.
                val reports = first as List<ReportParam>
                val size = reports.size
                var index = 0
                while (index < size) {
                    val report = reports[index]
                    // 展示序号从 1 开始
                    index++
                    if (!TextUtils.isEmpty(report.content)) {
                        val reportManager = AlgorithmResultShowEvent()
                        //搜索页sessionId
                        reportManager.putParam("search_session_id", BSearchEvent.lastValue)
                        //queryId
                        reportManager.putParam("query_id", InstallationIds.getSearchSessionId(false))
                        val query = third as String
                        reportManager.putParam("query", query)
                        val locationCard = second as String
                        reportManager.putParam("location_card", locationCard)
                        reportManager.putParam("content", report.content)
                        val pkgName = report.pkgName
                        reportManager.putParam("package_name", pkgName)
                        val cardOrder = fourth as String
                        reportManager.putParam("show_card_order", cardOrder)
                        // All scores in this report come from the calculator held by
                        // AlgorithmResultShowEvent, so the intention pair stored below lands in
                        // that calculator's cache.
                        val exposureManager = AlgorithmResultShowEvent.scoreCalculator
                        reportManager.putParam("card_clicks_total_score_normal", exposureManager.getCardCtrScore(locationCard).toString())
                        reportManager.putParam("item_ctr", exposureManager.getCtrScore(locationCard).toString())
                        reportManager.putParam("first_score", ClickScoreCalculator.getSourceWeight(locationCard).toString())
                        val sortItem = report.item
                        reportManager.putParam("clicks_total_score_normal", exposureManager.getAllClickScore(locationCard, sortItem).toString())
                        reportManager.putParam("clicks_total_query_score_normal", exposureManager.getQueryScore(locationCard, sortItem).toString())
                        reportManager.putParam("local_item_ctr", exposureManager.getExposureScore(locationCard, sortItem).toString())
                        reportManager.putParam("local_query_ctr", exposureManager.getQueryCtrScore(query).toString())
                        var userIntentScore = Pair(0.0, 0.0)
                        // Intention scores are computed only for an item with a non-empty context
                        // list; otherwise both stay 0.0 and nothing is cached for the item.
                        if (sortItem!=null) {
                            val intents = report.contextList
                            if (!intents.isNullOrEmpty()) {
                                val currentTopItems = intents.toList() as List<ISort>
                                // Starting from an empty map keeps later lookups at zero when w8
                                // weighting is off for the card: the item's select count and the
                                // w8 total both stay 0.
                                var w8IncrementIntentItemsData : Map<String, Int>? = emptyMap()
                                // w8Cache is stored on SearchScoreManager, one answer per
                                // location card, set by the first report of that card.
                                if (SearchScoreManager.w8Cache[locationCard] == null) {
                                    SearchScoreManager.w8Cache[locationCard] = SearchScoreManager.hasWeight(locationCard, "w8")
                                }
                                var w8TotalClicks = 0
                                // Click counts are queried for every item in the context list.
                                // Their sum is the card-wide total, and the entry for this item is
                                // its own count. A null map from the query gives a total of 0.
                                if (SearchScoreManager.w8Cache[locationCard]!!) {
                                    w8IncrementIntentItemsData = SearchItemDbManager.IntentItemDao.queryClickCountsMap(
                                        currentTopItems.map { it.uniqueString }, locationCard)
                                    w8TotalClicks = w8IncrementIntentItemsData?.values?.sum() ?: 0
                                }
                                // The w11 total and the full-link count, built from link queries
                                // derived from the current query, are read only when the card has
                                // the w11 weight; otherwise both are 0.
                                val w11TotalClicks = if (SearchScoreManager.hasW11Weight(locationCard)) SearchItemDbManager.IntentItemDao.queryClickCountBySource(locationCard) else 0
                                val individualSelectCount = w8IncrementIntentItemsData?.get(sortItem.uniqueString) ?: 0
                                val fullLinkData = if (SearchScoreManager.hasW11Weight(locationCard))
                                    SearchItemDbManager.IntentItemDao.run {
                                        queryLinkClickCounts(createLinkQuerys(query), locationCard)
                                    } else 0
                                val userIntentItemBean = UserIntentItemBean(individualSelectCount, w8TotalClicks, fullLinkData, w11TotalClicks)
                                var firstScore: Double = 0.0
                                // One is added to both counts before the Wilson lower bound, so
                                // zero clicks still give a defined score; e.g. a count of 0 out of
                                // 0 is scored as 1 out of 1. Negative counts leave the score at
                                // 0.0.
                                if (userIntentItemBean.d >= 0  && userIntentItemBean.sumD >= 0) {
                                    firstScore = ClickScoreCalculator.wilsonLowerBound(exposureManager, userIntentItemBean.d + 1, userIntentItemBean.sumD + 1)
                                }

                                var item = 0.0
                                if (userIntentItemBean.l >= 0 && userIntentItemBean.sumL >= 0) {
                                    item = ClickScoreCalculator.wilsonLowerBound(exposureManager, userIntentItemBean.l + 1, userIntentItemBean.sumL + 1)
                                }
                                userIntentScore = Pair(firstScore, item)
                                // Caching under the item's uniqueString lets ClickEventTask report
                                // the same pair for this item later, when it is given this
                                // calculator and the APP card.
                                exposureManager.scoreCache[sortItem.uniqueString] = userIntentScore
                            }
                        }

                        reportManager.putParam("user_intention", userIntentScore.first.toDouble().toString())
                        reportManager.putParam("user_intention_full_link", userIntentScore.second.toDouble().toString())

                        reportManager.putParam("recently_used_points", AlgorithmResultShowEvent.scoreCalculator.getPositionWeight(pkgName).toString())

                        val bestMatchType = report.bestMatchType
                        if (bestMatchType.isNotEmpty()) {
                            reportManager.putParam("best_match_type", bestMatchType)
                        }

                        // SMS results are always reported at position 0, though they still advance
                        // the counter for the items after them.
                        if (!report.isSms) {
                            reportManager.putParam("show_item_order", index.toString())
                            reportManager.putParam("show_card_item_order", cardOrder + "-" + index.toString())
                        } else {
                            //短信类的数据
                            reportManager.putParam("show_item_order", "0")
                            reportManager.putParam("show_card_item_order", cardOrder + "-0")
                        }
                        reportManager.report()
                    }
                }
                Unit
            }
            1 -> {
                // Slots for this type: first is the AppContext, second the layout helper for the
                // event publisher, third the startup listener and fourth the startup callback.
                val appContext = first as AppContext
                // Services and reporters are registered before FinderSdkManager.init runs.
                ServiceRegistry.services[GlobalSearchService::class.java] = DesktopRepository()
                ServiceRegistry.services[PerformanceTracker::class.java] = PerformanceTracker
                // Keeps only the night-mode bits of uiMode, so nightMode is UI_MODE_NIGHT_YES,
                // UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED.
                appContext.nightMode = AppContext.appContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                val ctx = AppContext.appContext
                (ctx.getSystemService("window") as WindowManager).getDefaultDisplay()
                    .getMetrics(DensityUtil.displayMetrics)
                ReporterRegistry.onetrackReporter = EventPublisher(second as ViewportLayoutHelper)
                // The listener is stored under the StartupListener class name, so a later call
                // replaces the earlier one.
                ReporterRegistry.startListeners[StartupListener::class.java.name] = third as StartupListener
                FinderSdkManager.init(AppContext.appContext)
                // The settings search database, which the settings source and UpdateSettingsWorker
                // read from SettingDbManager.database, is built off the main thread.
                GlobalScope.launch { initSettingsCoroutine(ctx) }

                // 连接 AI 应用预测服务
                val predictService = StackAiEnginService.INSTANCE
                val context = AppContext.appContext
                val currentTimeMillis = System.currentTimeMillis()
                // The prediction manager is created at most once per holder. It is only created
                // when the pref is exactly 2 and the capability check passes; otherwise
                // aiEnabled is false.
                if (predictService.cognitionManager == null) {
                    val supported = if ((SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("ai_app_predict_switch", 0) == 2) {
                        val supportCapability = CognitionManager.isSupportCapability(context.applicationContext, intArrayOf(4001))
                        Logger.logDebug("StackAiEnginService", "isSupportWidgetPredict: supported $supportCapability")
                        supportCapability
                    } else {
                        false
                    }
                    predictService.aiEnabled = supported
                    if (supported) {
                        val listener = predictService.listener
                        val manager = CognitionManager(context.applicationContext, listener, intArrayOf(4001))
                        predictService.cognitionManager = manager
                        // The listener keeps only a weak reference; the strong reference to the
                        // manager is held by the service's cognitionManager field.
                        listener.managerRef = WeakReference(manager)
                    }
                }
                // The app's own package is added on every run, even when a manager already
                // existed.
                StackAiEnginService.excludedPackages.add(context.packageName)
                Logger.logInfo("StackAiEnginService", "connectToService: " + (System.currentTimeMillis() - currentTimeMillis))

                // A true use_mock_mode pref points the client at the fixed mock host with sandbox
                // off. Otherwise the host comes from ApiHostResolver and the sandbox flag from the
                // prefs.
                if ((SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean("use_mock_mode", false)) {
                    RetrofitHelper.configure("mock-api.example/mock/4011", false)
                } else {
                    val supportsSandboxMode = SearchPrefs.isSandboxMode()
                    RetrofitHelper.configure(ApiHostResolver.resolveHost(null), supportsSandboxMode)
                }

                val finderInitTask = fourth as StartupCallback
                val executor = ThreadPools.cpuExecutor
                // Both startup tasks are handed to the CPU executor only after everything above is
                // set up; their relative timing depends on that executor.
                executor.execute(TaskDispatcher(finderInitTask, 16))
                executor.execute(FinderInitTask(appContext, 0))
                true
            }
            else -> {
                // Slots for any other type: first is the foreground updater, second the work id,
                // third the foreground info and fourth the context used to notify the service.
                val updater = first as WorkForegroundUpdater
                val workSpecId = second as UUID
                val foregroundInfo = third as ForegroundInfo
                val context = fourth as Context
                val id: String = workSpecId.toString()
                val workSpec = updater.workSpecDao.getWorkSpec(id)
                // A job that is unknown or already finished cannot be moved to the foreground, so
                // the call throws instead of starting a service.
                if (workSpec == null || WorkStates.isFinished(workSpec.state)) {
                    throw IllegalStateException(
                        ("Calls to setForegroundAsync() must complete before a ListenableWorker"
                                + " signals completion of work by returning an instance of Result."))
                }
                val processor = updater.processor
                // The move from the enqueued map to the foreground map and the wake-lock check run
                // under processor.lock, so other code holding that lock sees the worker either
                // before or after the move, not partway.
                synchronized(processor.lock) {
                    WorkLogger.get()
                        .info(Processor.TAG,
                            "Moving WorkSpec ($id) to the foreground")
                    val workerWrapper =
                        processor.enqueuedWorkMap.remove(id)
                    // If the worker was not in the enqueued map, it is not moved and no service is
                    // started here; the notify step below still runs.
                    if (workerWrapper != null) {
                        // One wake lock is shared by all foreground work: it is created and
                        // acquired only when none is held yet.
                        if (processor.foregroundLock == null) {
                            processor.foregroundLock = WakeLocks
                                .newWakeLock(processor.context, "ProcessorForegroundLck")
                            processor.foregroundLock!!
                                .acquire()
                        }
                        processor.foregroundWorkMap[id] = workerWrapper
                        val intent = SystemForegroundDispatcher.createStartForegroundIntent(
                            processor.context,
                            WorkSpecs.generationalId(workerWrapper.workSpec),
                            foregroundInfo
                        )
                        processor.context.startForegroundService(intent)
                    }
                }
                val workGenerationId = WorkSpecs.generationalId(workSpec)
                // Runs whether or not the worker was moved: it sends SystemForegroundService an
                // ACTION_NOTIFY intent carrying the notification, its id and service type, and the
                // job's id and generation.
                val intent = Intent(context, SystemForegroundService::class.java)
                intent.action = "ACTION_NOTIFY"

                intent.putExtra("KEY_NOTIFICATION_ID", foregroundInfo.notificationId)
                intent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", foregroundInfo.foregroundServiceType)
                intent.putExtra("KEY_NOTIFICATION", foregroundInfo.notification)
                intent.putExtra("KEY_WORKSPEC_ID", workGenerationId.workSpecId)
                intent.putExtra("KEY_GENERATION", workGenerationId.generation)
                context.startService(intent)
                null
            }
        }
    }

}
