/*
 * Keeps the shared scoring state for search: per-source class scores, first-position scores and
 * weight records, plus caches for card names and weight checks. logCalcScore gathers click and
 * exposure totals from the SearchItemDbManager DAOs and serialises them with the card name into a
 * JSON string. It runs the JS engine's calcClassScore on that string and stores a numeric result
 * in sourceWeightMap on the serial executor, where ClickScoreCalculator.getSourceWeight reads it.
 * The weight checks read sourceRecords and w8Records, which need to be filled before the first
 * check because hasAppCategoryClicks and hasW11Weight keep their first answer. recordSortResult
 * hands global-search results to PerformanceTracker and returns the list it was given.
 */
package app.search.score

import android.text.TextUtils
import app.adapter.extras.AppHelper
import app.finder.startup.AppContext
import app.finder.task.FinderTask
import app.finder2.SearchConfig
import app.jsengine.JsEngineViewModel
import app.perf.PerformanceTracker
import app.search.animation.SearchContainerHolder
import app.search.config2.SearchPrefs
import app.thread2.ThreadPools
import app.util5.CommonUtils
import com.google.gson.JsonObject
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent.CategoryIntentBean
import app.extension.SearchExtensionKey
import logging.Logger
import org.json.JSONObject
import service.GlobalSearchService
import service.SearchType
import app.registry.ServiceRegistry

/**
 * 搜索打分统一管理类
 * 
 * 负责管理与搜索打分相关的功能，包括：
 * 1. 记录类分数计算日志
 * 2. 提供预设及默认第一位分数
 * 3. 判断来源权重配置
 */
object SearchScoreManager: SearchExtensionKey {
    
    // ========== 缓存 ==========
    private var appCategoryCache: Boolean? = null
    val w8Cache = hashMapOf<String, Boolean>()
    private val w11Cache = hashMapOf<String, Boolean>()
    var w10Enabled: Boolean? = null
    var globalDirectIntentOpen: Boolean? = null
    var globalLinkIntentOpen: Boolean? = null
    
    // 本地表数据缓存
    var sourceRecords: JsonObject = JsonObject()      // 来源级别记录
    /**
     * Keyed by source; hasW8Weight expects each value to be an object with a numeric w8 field.
     */
    var w8Records: JsonObject = JsonObject()           // 权重记录
    /**
     * Keyed by source; each value is either a package name, recognised by a dot, or a string
     * resource name, which resolveCardName turns into a display name.
     */
    var resourceNameRecords: JsonObject? = JsonObject() // 资源名称记录
    
    // 来源权重映射表
    val sourceWeightMap = mutableMapOf<String, Double>()

    /** [sourceWeightMap], the class score per source, as the score task writes it (by nullable source). */
    @Suppress("UNCHECKED_CAST")
    val classScores: MutableMap<String?, Double>
        get() = sourceWeightMap as MutableMap<String?, Double>

    // 预设第一位分数（AI_RAG 和 BEST_MATCH）
    val presetFirstScores = hashMapOf(
        "AI_RAG" to Int.MAX_VALUE.toDouble(),
        "BEST_MATCH" to (Int.MAX_VALUE - 1).toDouble()
    )
    
    // 默认第一位分数缓存（通过 JS 引擎获取后缓存）
    private val defaultFirstScoreCache = hashMapOf<String, Double>()
    
    // 卡片名称缓存
    private val cardNameCache = mutableMapOf<String, String>()
    
    // ========== 日志记录 ==========
    
    /**
     * 拼接来源的点击统计 JSON，调用 JS 引擎 calcClassScore 计算类分数并记录日志。
     */
    @JvmStatic
    fun logCalcScore(source: String, firstScore: Double, target: String = "", isVocabularyMatch: Boolean = false) {
        // With personalised sort off nothing is computed or logged, and sourceWeightMap keeps
        // whatever scores it already holds.
        if (!SearchPrefs.isPersonalizedSortSwitchOn()) return
        
        val startTime = System.currentTimeMillis()
        
        val query = SearchContainerHolder.getSearchBarController()?.query ?: ""

        val queryClickCount = SearchItemDbManager.SearchItemDao.getQueryClickTotalCount(source)
        val allClickCount = SearchItemDbManager.SearchItemDao.getAllClickTotalCount()

        // Cached after the first call, so later changes to w8Records do not switch this branch.
        val shouldUseAppCategory = hasAppCategoryClicks()

        // 只有当需要按照APP类点击统计时，才查询 category_intent 表和 search_card 表新逻辑
        val categoryIntentBean: CategoryIntentBean? = if (shouldUseAppCategory) {
            // 同时查询 search_card 新逻辑的点击结果
            val searchCardResult = SearchItemDbManager.SearchCardDao.queryClickResult(query, source)
            
            // Looks up the category intent with an empty type; a missing row contributes a gid of
            // 0.0.
            val categoryIntent = SearchItemDbManager.CategoryIntent.queryItem(query, "", source) // 使用空类型
            // Missing search-card results become zero counts, so the JSON always carries numbers.
            CategoryIntentBean(
                searchCardResult?.sourceClickCount ?: 0,
                searchCardResult?.totalClickCount ?: 0,
                categoryIntent?.gid ?: 0.0
            )
        } else null

        // Card-level counts for this source and across all sources; any missing row is written as
        // 0 in the JSON.
        val searchCardPoint = SearchItemDbManager.SearchCardDao.getClickCountByType(source)
        val searchCardAllPoint = SearchItemDbManager.SearchCardDao.getAllClickCount()
        val searchCardExposurePoint = SearchItemDbManager.SearchCardDao.getExposureCountByType(source)
        val searchCardQuery = SearchContainerHolder.getSearchBarController()?.query ?: ""
        
        // 计算 clicksTotal：无点击数据时默认为 0
        val clicksTotalValue = queryClickCount?.totalClicks ?: 0
        
        // 拼接JSON
        val jsonString = "{" +
                "\"source\":${JSONObject.quote(source)}," +
                "\"firstScore\":${firstScore}," +
                "\"target\":${JSONObject.quote(target)}," +
                "\"isVocabularyMatch\":${isVocabularyMatch}," +
                "\"clicksTotal\":${clicksTotalValue}," + // 接口中当前查询的 source 的总点击数
                "\"allClicksTotal\":${allClickCount?.totalClicks ?: 0}," + // 接口中所有 source 点击数之和
                "\"queryClicksTotal\":${queryClickCount?.totalQueryClick ?: 0}," + // 当前 query 的 source 点击数
                "\"allQueryClicksTotal\":${allClickCount?.totalQueryClick ?: 0}," +  // 所有 source 中 query 总点击之和
                "\"cardClicksTotal\":${searchCardPoint?.totalClicks ?: 0}," +
                "\"allCardClicksTotal\":${searchCardAllPoint?.totalClicks ?: 0}," +
                "\"exposureTotal\":${searchCardExposurePoint?.totalExposures ?: 0}," +
                "\"cardName\":${JSONObject.quote(resolveCardName(source))}," +
                "\"gci\":${categoryIntentBean?.gci ?: 0.0}," +
                "\"uci\":${categoryIntentBean?.uci ?: 0}," +
                "\"ucis\":${categoryIntentBean?.ucis ?: 0}," +
                "\"query\":${JSONObject.quote(searchCardQuery)}" + // 当次搜索的主词
                "}"
        
        val args = arrayOf<Any>(jsonString)
        val jsEngine = app.jsengine.JsEngineViewModel.currentEngine
        // With no current engine the result is null, and no class score is stored for this call.
        val result = jsEngine?.execute("calcClassScore", *args)
        Logger.info("CalcScore", "calcClassScore parameters\n: ${args.contentDeepToString()}")
        // 在工作线程写入该来源的类分数
        ThreadPools.serialExecutor.execute {
            // A result that does not parse as a number is ignored, leaving the previous score;
            // because the write runs later on the serial executor, a read right after this method
            // returns may still see the old value.
            result?.toDoubleOrNull()?.let { sourceWeightMap[source] = it }
        }

        // The measured time covers the database reads and the JS call but not the queued map
        // write.
        val costTime = System.currentTimeMillis() - startTime
        Logger.info("CalcScore", "类本身分数耗时， source: $source , costTime: $costTime")
    }

    /**
     * 从 loaded records 中通过 source 获取卡片名称
     * 未找到返回空字符串
     */
    private fun resolveCardName(source: String): String {
        return try {
            // A cached name, including an empty one, is returned without touching the records or
            // resources.
            if (cardNameCache.containsKey(source)) {
                return cardNameCache[source] ?: ""
            }
            // No records or no context gives an empty name that is not cached, so a later call can
            // retry.
            val records = resourceNameRecords ?: return ""
            val elem = records.get(source)?.asString ?: ""
            val context = app.finder.startup.AppContext.getContext() ?: return ""
            // A value containing a dot is resolved as a package through AppHelper.getAppName; one
            // without a dot is looked up as a string resource, and an unknown resource name gives
            // id 0 and an empty name.
            val result = if (elem.contains(".", false)) {
                AppHelper.getAppName(context, elem).toString()
            } else {
                val resId = try {
                    context.resources.getIdentifier(elem, "string", context.packageName)
                } catch (e: Exception) {
                    e.printStackTrace()
                    0
                }
                if (resId != 0) context.getString(resId) else ""
            }
            // Caches the outcome, so an empty name found here stays the answer for this source.
            cardNameCache[source] = result
            result
        } catch (e: Throwable) {
            // Any failure yields an empty name and nothing is cached.
            CommonUtils.wrapFailure(e)
            ""
        }
    }

    /**
     * 获取来源预设的第一位分数，未预设返回 0.0
     */
    fun getPresetFirstScore(source: String): Double {
        // AI_RAG maps to Int.MAX_VALUE, 2147483647.0, and BEST_MATCH to one less; every other
        // source gets 0.0.
        return if (presetFirstScores.containsKey(source)) presetFirstScores[source] ?: 0.0 else 0.0
    }

    /**
     * 获取来源的默认第一位分数，结果缓存。
     * 如果无法获取到，返回 -100.0
     */
    fun getDefaultFirstScore(source: String): Double {
        // Cached values include the -100.0 fallback, so the engine is not asked again for a source
        // that failed once, even after an engine becomes available.
        if (defaultFirstScoreCache.containsKey(source)) {
            return defaultFirstScoreCache[source] ?: 0.0
        }

        val jsEngine = app.jsengine.JsEngineViewModel.currentEngine
        val result = jsEngine?.execute("getDefaultFirstScore", source)

        // A null result, from a missing engine, counts as empty here.
        if (TextUtils.isEmpty(result) || TextUtils.equals(result, "null")) {
            defaultFirstScoreCache[source] = -100.0
            return -100.0
        }
        
        // A non-numeric reply also caches -100.0.
        defaultFirstScoreCache[source] = result?.toDoubleOrNull() ?: -100.0
        return defaultFirstScoreCache[source] ?: 0.0
    }
    
    /**
     * 判断source是否有w8权重
     */
    fun hasW8Weight(source: String): Boolean {
        return try {
            val w8Rec = w8Records.get(source) as? JsonObject
            // A non-numeric w8 makes asDouble throw, which is caught as false; a w8 of 0.0 counts
            // as no weight.
            val w8Val = w8Rec?.get("w8")?.asDouble
            w8Val != null && w8Val != 0.0
        } catch (e: Throwable) {
            CommonUtils.wrapFailure(e)
            false
        }
    }

    /**
     * 判断source是否有指定权重
     */
    fun hasWeight(source: String, weight: String?): Boolean {
        return try {
            // Same test as hasW8Weight but for any named field in sourceRecords; a source whose
            // record is not a JSON object gives false.
            val sourceRec = sourceRecords.get(source) as? JsonObject
            val weightVal = sourceRec?.get(weight)?.asDouble
            weightVal != null && weightVal != 0.0
        } catch (e: Throwable) {
            CommonUtils.wrapFailure(e)
            false
        }
    }
    
    /**
     * 判断 APP、APP_ONLINE、OTHER 任一来源是否有 w8 权重，结果缓存
     */
    fun hasAppCategoryClicks(): Boolean {
        if (appCategoryCache == null) {
            // Short-circuits on the first of APP, APP_ONLINE and OTHER with a nonzero w8, and the
            // combined answer is kept from then on.
            appCategoryCache = hasW8Weight("APP") || hasW8Weight("APP_ONLINE") || hasW8Weight("OTHER")
        }
        return appCategoryCache!!
    }
    
    /**
     * 判断是否是APP数据源类型
     */
    fun isAppSourceType(source: String?): Boolean {
        // A null source matches none of the three and gives false.
        return TextUtils.equals(source, "APP") 
                || TextUtils.equals(source, "SHORTCUT") 
                || TextUtils.equals(source, "SETTINGS")
    }
    
    /**
     * 判断source是否有w11权重（每个source首次结果缓存）
     */
    fun hasW11Weight(source: String): Boolean {
        // Both true and false are cached per source, so changes to sourceRecords after the first
        // check are not seen.
        return if (w11Cache[source] != null) {
            w11Cache[source]!!
        } else {
            w11Cache[source] = hasWeight(source, "w11")
            w11Cache[source]!!
        }
    }
    
    /** The widget search's call, whose result list is declared as a List. */
    fun recordSortResult(result: List<*>): List<*> = recordSortResult(result as? ArrayList<*> ?: ArrayList(result))

    /**
     * 满足条件时交由 PerformanceTracker 处理，原样返回列表
     */
    override fun recordSortResult(result: ArrayList<*>): List<*> {
        // 检查服务是否存在
        val service = ServiceRegistry.services[GlobalSearchService::class.java] ?: return result
        
        // 只有在全局搜索场景且个性化排序开启时才处理
        if (SearchConfig.searchType != SearchType.GlobalSearch || !SearchPrefs.isPersonalizedSortSwitchOn()) {
            // Outside global search, or with personalised sort off, the list goes back untouched,
            // as it does when no GlobalSearchService is registered.
            return result
        }
        
        // 读取 JS 引擎类型（默认 jetpack）
        val activePointsStr = SearchPrefs.getPrefs().sharedPreferences.getString("js_engine_type", "jetpack")

        // Reports the sort under the search_sort and search_a names, passing the engine type read
        // from preferences, which defaults to jetpack.
        PerformanceTracker.measureAndReport(
            "search_sort",
            "search_a",
            activePointsStr,
            FinderTask(result, 8)
        )
        // Returns the same list instance; when the List overload was called with a non-ArrayList,
        // this is the copy it made.
        return result
    }
    
}
