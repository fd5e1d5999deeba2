/*
 * Bundles unrelated helpers: argument checks that throw IllegalArgumentException, a Parcel reader,
 * float-array resizing, multipart and directory helpers, reflective field lookup, a
 * connectivity-service lookup that logs through a Sentry logger, and a synchronized Instant App
 * check. That check caches its answer in two shared fields keyed by the application context. Most
 * of the code reports search-result impressions. reportCardImpression sends a card summary event
 * and an invalid-query event once per card, records the card in
 * ResultPageCardImp2Event.pendingEvents, then sends per-item ResultContentShowEvent events, either
 * inline or through reportSuggestionCards, reportExtendsCards and the AppUtils report helpers.
 * throwOnFailure and wrapFailure both deal in the raw value a kotlin.Result stores.
 */
package app.util5

import okhttp3.MultipartBody
import okhttp3.RequestBody
import android.content.Context
import android.net.ConnectivityManager
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.cache.base.InstallationIds
import app.cache.base.ResultContentShowEvent
import app.search2.SearchBarController
import com.mi.appfinder.common.bean.IFinderEntity
import com.mi.appfinder.ui.globalsearch.searchPage.bean.SuggestionsGroupBean
import app.cache.base.ResultPageCardImp2Event
import app.cache.base.InvalidQueryAdsImp2Event
import app.finder.bean.AppCardData
import app.finder.bean.ContainerGroupBean
import app.finder.bean.SettingGroupBean
import app.finder.dispatch.SearchSource
import app.search.animation.SearchContainerHolder
import app.search.config2.SearchPrefs
import app.search7.ToggleItem
import app.tracking.SuggestionLoader
import app.util4.ExceptionUtils
import app.util4.ViewUtils
import app.util2.CommonUtils as AppUtils
import app.util7.TextFilter
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.common.bean.ShortcutEntity
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.FinderExtendsGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.SearchInAppGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ShortcutsGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.WidgetGroupBean
import model.BodyEntity
import search.sections.ContainerSearchSection
import search.sections.SearchSection
import search.sections.SearchType
import io.sentry.ILogger
import io.sentry.SentryLevel
import java.io.File
import java.io.IOException
import java.lang.reflect.Field

/**
 * 混合工具类。
 *
 * 职责范围（按方法分布）：
 * - 参数断言（checkNotNull 等）
 * - Parcelable / Appendable / 文件等辅助方法
 * - 搜索卡片 impression 上报（reportCardImpression）
 */
object CommonUtils {

    /**
     * Application context whose Instant App answer sits in cachedInstantApp; isInstantApp2
     * compares it by identity, so a different application context forces a fresh PackageManager
     * query.
     */
    var cachedContext: Context? = null
    /**
     * Cached Instant App answer for cachedContext; null means nothing is cached yet or the last
     * lookup did not finish.
     */
    var cachedInstantApp: Boolean? = null

    /** The device's region code (the system property, else the locale's country). */
    @JvmStatic
    fun getRegionCode(): String? = app.util2.CommonUtils.getRegion()



    /**
     * 安全读取结果值：若 [r] 为失败对象，则抛出其中的原始异常。
     * [r] is the raw result handed to a resumed coroutine; a Result keeps a failure as that boxed value.
     */
    @JvmStatic
    fun throwOnFailure(r: Any?) {
        // Result is an inline value class, so success(r) holds r unchanged; getOrThrow throws the
        // stored exception only when r is a Result failure object, and for any other value, null
        // included, it returns and the value is discarded.
        Result.success(r).getOrThrow()
    }

    /** The field [fieldName] of the class named [className], made accessible; throws when either is missing. */
    @JvmStatic
    fun findField(className: String, fieldName: String): java.lang.reflect.Field =
        Class.forName(className).getDeclaredField(fieldName).apply { isAccessible = true }

    /** 断言 [value] 不为 null；若为 null 则以 [message] 抛 IllegalArgumentException。 */
    fun checkNotNull(value: Any?, message: String) {
        // Only null is rejected; an empty string or an empty collection passes.
        if (value == null) throw IllegalArgumentException(message)
    }

    /** 断言字符串不为 null 或空；若为空则以 [message] 抛 IllegalArgumentException。 */
    fun checkNotEmpty(value: String?, message: String) {
        // TextUtils.isEmpty is true for null and for length 0, so "" fails here but a single space
        // " " passes.
        if (TextUtils.isEmpty(value)) throw IllegalArgumentException(message)
    }

    /**
     * 从 [parcel] 读取一个可空 Parcelable 对象。
     * 读取第一个 int 作为非空标记：非 0 表示对象存在，则委托 [creator] 反序列化；0 表示 null。
     */
    fun readNullableParcelable(parcel: Parcel, creator: Parcelable.Creator<*>): Any? =
        if (parcel.readInt() != 0) creator.createFromParcel(parcel) else null

    /**
     * 将字符 [c] 追加到 [appendable] 末尾。
     * 捕获 IOException 并重新抛出为 RuntimeException。
     */
    fun appendChar(appendable: Appendable, c: Char) {
        try {
            appendable.append(c)
        } catch (e: IOException) {
            // Appendable.append declares IOException; it is rethrown unchecked with the original
            // kept as the cause, so callers see the failure without handling a checked exception.
            throw RuntimeException(e)
        }
    }


    /** 将浮点数数组截取（或以 0 补齐）到 [newLength] 长度。 */
    fun copyOfFloats(arr: FloatArray, newLength: Int): FloatArray {
        // A negative length is rejected before FloatArray would be asked to allocate it.
        if (newLength < 0) throw IllegalArgumentException()
        val sourceLength = arr.size
        if (sourceLength < 0) throw ArrayIndexOutOfBoundsException()
        // Copies only what both arrays can hold: with arr of size 3, newLength 5 copies 3 values
        // and leaves indices 3 and 4 at 0f, while newLength 2 copies the first two and drops the
        // third.
        val copyLength = minOf(newLength, sourceLength)
        val result = FloatArray(newLength)
        System.arraycopy(arr, 0, result, 0, copyLength)
        return result
    }





    /**
     * Builds a multipart part under the form field name "file"; OkHttp adds a filename to its
     * Content-Disposition only when fileName is not null.
     */
    fun createFilePart(fileName: String?, body: RequestBody): MultipartBody.Part =
        MultipartBody.Part.createFormData("file", fileName, body)

    /** 确保 [file] 的父目录存在；无法创建时抛 IOException。 */
    @Throws(IOException::class)
    fun ensureParentDirs(file: File) {
        // The canonical form resolves relative and .. segments first, so the parent is the real
        // containing directory; a file with no parent, such as a root, needs nothing and returns.
        val parentFile = file.canonicalFile.parentFile ?: return
        // The mkdirs result is ignored because it is false when the directory already exists; the
        // isDirectory check below decides success, so an existing directory passes and a parent
        // path that is a regular file throws.
        parentFile.mkdirs()
        if (!parentFile.isDirectory) {
            throw IOException("Unable to create parent directories of $file")
        }
    }




    /** 获取 ConnectivityManager；为 null 时记录日志。 */
    fun findConnectivityManager(context: Context, logger: ILogger): ConnectivityManager? {
        // "connectivity" is the system service name for ConnectivityManager; the service may be
        // absent, so the result stays nullable and callers must handle null.
        val systemService = context.getSystemService("connectivity") as ConnectivityManager?
        if (systemService == null) {
            logger.log(SentryLevel.INFO, "ConnectivityManager is null and cannot check network status")
        }
        return systemService
    }


    /**
     * 线程安全地检测当前应用是否处于轻量应用（Instant App）状态。
     * 通过缓存 Application Context 避免重复调用 PackageManager。
     */
    @Synchronized
    fun isInstantApp2(context: Context): Boolean {
        // Keying on the application context, not the caller's context, lets activities and
        // services of the same process share one cached answer.
        val appContext = context.applicationContext
        // Both fields must be set and the context must be the very same object, checked with ===,
        // before the cached value is trusted.
        if (cachedContext != null && cachedInstantApp != null && cachedContext === appContext) {
            return cachedInstantApp as Boolean
        }
        // Clearing the answer first means that if the PackageManager query throws, the cache stays
        // empty and the next call retries instead of returning an answer tied to the old context.
        cachedInstantApp = null
        val result = appContext.packageManager.isInstantApp
        // The method is synchronized on this object, so these two writes cannot interleave with
        // another call's read of the pair.
        cachedInstantApp = result
        cachedContext = appContext
        return result
    }


    /**
     * 通过反射查找并返回指定字段，已设置为可访问状态。
     *
     * @param className 目标类全限定名
     * @param fieldName 字段名
     */
    fun findDeclaredField(className: String, fieldName: String): Field {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones;
        // Class.forName throws ClassNotFoundException and getDeclaredField throws
        // NoSuchFieldException when a name is wrong.
        val field = Class.forName(className).getDeclaredField(fieldName)
        // Makes a private field readable and writable through the returned Field.
        field.isAccessible = true
        return field
    }



    /**
     * 上报搜索卡片 impression 事件。
     *
     * 每种卡片只上报一次；先上报卡片曝光与无效查询广告曝光，再按 [card] 上报卡片内的具体内容。
     *
     * @param card          卡片类型
     * @param bestMatchType 最佳匹配类型（数字字符串），仅用于 "best_match" 卡片
     * @param data          关联数据实体，类型因 card 而异
     * @param query         当前搜索查询词
     */
    fun reportCardImpression(
        card: String,
        bestMatchType: String,
        data: IFinderEntity,
        query: String,
    ) {
        // Each card is reported at most once while it stays in ResultPageCardImp2Event.pendingEvents. The
        // card is added only after both summary events are sent, so a throw before that leaves it
        // unmarked. The per-item events below run after marking.
        val reportedCards = ResultPageCardImp2Event.pendingEvents
        if (reportedCards.contains(card)) return

        // The card summary event; its location is the card name, except for service_card, which is
        // narrowed to a widget.
        val cardEvent: SuggestionLoader = ResultPageCardImp2Event("result_page_card_imp_2")
        var location = card
        // For service_card the location becomes the first widget's widgetId: contents [w1, w2]
        // gives "w1", while a null first id or an empty list keeps "service_card".
        if (card == "service_card") {
            val iterator = (data as WidgetGroupBean).contents.iterator()
            if (iterator.hasNext()) {
                location = iterator.next().widgetId ?: "service_card"
            }
        }
        cardEvent.putParam("location", location)
        // The source, hint switch, best-match wait time and more-apps sort strategy are read fresh
        // on every call, so the event reflects current preferences.
        cardEvent.putParam("source", SearchBarController.hintSource)
        cardEvent.putParam("s_search_hint_switch", SearchPrefs.getSearchHintSwitch().toString())
        cardEvent.putParam("best_match_wait_time", SearchPrefs.getBestMatchWaitTime().toString())
        cardEvent.putParam("moreapps_sort_strategy", SearchPrefs.getMoreAppsSortStrategy().toString())
        cardEvent.report()

        val controller = SearchContainerHolder.getSearchBarController()
        // The query type comes from the search box's current text, not from the query argument;
        // with no controller the text is empty.
        val searchBoxText = controller?.query ?: ""
        // 2 is sent when TextFilter.isJunk flags the text, 1 otherwise.
        val queryType = if (TextFilter.isJunk(searchBoxText)) 2 else 1
        val invalidQueryEvent: SuggestionLoader = InvalidQueryAdsImp2Event("invalid_query_ads_imp_2")
        // Repeats the service_card narrowing so the invalid-query event carries the same location
        // as the card event.
        var locationForQueryType = card
        if (card == "service_card") {
            val iterator = (data as WidgetGroupBean).contents.iterator()
            if (iterator.hasNext()) {
                locationForQueryType = iterator.next().widgetId ?: "service_card"
            }
        }
        invalidQueryEvent.putParam("location", locationForQueryType)
        invalidQueryEvent.putParam("source", SearchBarController.hintSource)
        invalidQueryEvent.putParam("s_search_hint_switch", SearchPrefs.getSearchHintSwitch().toString())
        invalidQueryEvent.putParam("best_match_wait_time", SearchPrefs.getBestMatchWaitTime().toString())
        invalidQueryEvent.putParam("moreapps_sort_strategy", SearchPrefs.getMoreAppsSortStrategy().toString())
        (invalidQueryEvent.params as HashMap<String, Any>)["query_type"] = queryType
        invalidQueryEvent.report()
        // Marking happens only after both reports return; an exception from either leaves the card
        // unmarked, so a later call reports it again.
        reportedCards.add(card)

        // Extra summary reports for four card types; a bestMatchType such as "3" is parsed to 3,
        // while text like "abc" only prints a stack trace and reporting continues with the content
        // events.
        if ("best_match" == card) {
            try {
                ViewUtils.reportBestMatchResult(bestMatchType.toInt(), "1")
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        } else if ("browser" == card) {
            // browser, related_search and related_search_ai map to 1, 2 and 3 in the same
            // related-search report.
            ExceptionUtils.reportRelatedSearchShow(1)
        } else if ("related_search" == card) {
            ExceptionUtils.reportRelatedSearchShow(2)
        } else if ("related_search_ai" == card) {
            ExceptionUtils.reportRelatedSearchShow(3)
        }

        // Per-item content events; each branch casts data to the bean type for that card, so a
        // mismatched pair throws ClassCastException after the card is already marked.
        when (card) {
            "shortcuts" -> {
                AppUtils.reportShortcuts(card, query, (data as ShortcutsGroupBean).infoList)
            }

            "related_search",
            "related_search_ai",
            "yandex",
                -> {
                // These cards' data must be a SuggestionsGroupBean, which reportSuggestionCards
                // casts to.
                reportSuggestionCards(card, query, data)
            }

            "spotify",
            "mi_music",
            "mi_video",
            "lazada",
            "youtube",
            "themes",
            "tiktok",
            "widget",
            "contacts",
            "messages",
            "game_center",
            "note",
            "booking",
            "settings",
            "local_files",
                -> {
                // Extends-style cards may carry either an ExtendsGroupBean or a
                // FinderExtendsGroupBean; reportExtendsCards picks the path by runtime type.
                reportExtendsCards(card, query, data)
            }

            "in_app_search" -> {
                // One event per app whose packageName is non-empty; the package name is sent both
                // as package_name and as content.
                val appList = (data as SearchInAppGroupBean).appList
                if (!appList.isNullOrEmpty()) {
                    for (config in appList) {
                        val packageName = config.packageName
                        if (!TextUtils.isEmpty(packageName)) {
                            val event = ResultContentShowEvent()
                            ResultContentShowEvent.addKeyboardSwitch(event)
                            event.putParam("location_card", card)
                            event.putParam("package_name", config.packageName)
                            event.putParam("content", packageName)
                            ResultContentShowEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
                            event.putParam("query", query)
                            event.putParam("source", SearchBarController.hintSource)
                            ResultContentShowEvent.addSearchHintSwitch(event)
                            event.report()
                        }
                    }
                }
            }

            "local_app" -> {
                AppUtils.reportFinderEntities(card, query, (data as AppCardData).contents)
            }

            "toggles" -> {
                val toggles = (data as SettingGroupBean).items
                if (!toggles.isNullOrEmpty()) {
                    for (item in toggles) {
                        val title = item.title
                        if (!TextUtils.isEmpty(title)) {
                            val event = ResultContentShowEvent()
                            // Each toggle reports under its own type key as location_card instead
                            // of "toggles", with the title as content and an empty package name.
                            event.putParam("location_card", item.toggleType.key)
                            ResultContentShowEvent.addKeyboardSwitch(event)
                            event.putParam("package_name", "")
                            event.putParam("content", title)
                            ResultContentShowEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
                            event.putParam("query", query)
                            event.putParam("source", SearchBarController.hintSource)
                            ResultContentShowEvent.addSearchHintSwitch(event)
                            event.report()
                        }
                    }
                }
            }

            "recorder",
            "gallery",
                -> {
                // These cards carry a ContainerGroupBean inside a FinderExtendsGroupBean and are
                // reported with the SMS flag false, unlike reportExtendsCards, which derives the
                // flag from the source.
                val container = (data as FinderExtendsGroupBean).contents as ContainerGroupBean
                AppUtils.reportFinderContainer(card, container.container, false, query)
            }

            "more_app" -> {
                val apps = (data as AppCardData).contents
                // An empty list returns from the whole method; nothing else follows this branch,
                // so only the per-item events are skipped.
                if (apps.isEmpty()) return
                for (item: FinderEntity in apps) {
                    // Titles are converted with toString, and items whose text is empty are
                    // skipped.
                    val title = item.title.toString()
                    if (!TextUtils.isEmpty(title)) {
                        val event = ResultContentShowEvent()
                        ResultContentShowEvent.addKeyboardSwitch(event)
                        event.putParam("location_card", card)
                        event.putParam("package_name", item.packageName)
                        event.putParam("content", title)
                        ResultContentShowEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
                        event.putParam("query", query)
                        event.putParam("source", SearchBarController.hintSource)
                        ResultContentShowEvent.addSearchHintSwitch(event)
                        // Only more_app items also carry the sort strategy, matching the summary
                        // events above.
                        event.putParam("moreapps_sort_strategy", SearchPrefs.getMoreAppsSortStrategy().toString())
                        event.report()
                    }
                }
            }

            "browser" -> {
                // Browser sends one event for the whole card, with empty package_name and content.
                val event = ResultContentShowEvent()
                ResultContentShowEvent.addKeyboardSwitch(event)
                event.putParam("location_card", card)
                event.putParam("package_name", "")
                event.putParam("content", "")
                ResultContentShowEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
                event.putParam("query", query)
                event.putParam("source", SearchBarController.hintSource)
                ResultContentShowEvent.addSearchHintSwitch(event)
                event.report()
            }

            "service_card" -> {
                val widgets = (data as WidgetGroupBean).contents
                if (!widgets.isNullOrEmpty()) {
                    for (item in widgets) {
                        val widgetId = item.widgetId
                        // Only widgets with a non-empty widgetId report, and that id serves as
                        // both location_card and content, so the !! below cannot fail.
                        if (!TextUtils.isEmpty(widgetId)) {
                            val event = ResultContentShowEvent()
                            ResultContentShowEvent.addKeyboardSwitch(event)
                            event.putParam("location_card", item.widgetId ?: "service_card")
                            event.putParam("package_name", item.packageName)
                            event.putParam("content", widgetId!!)
                            ResultContentShowEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
                            event.putParam("query", query)
                            event.putParam("source", SearchBarController.hintSource)
                            ResultContentShowEvent.addSearchHintSwitch(event)
                            event.report()
                        }
                    }
                }
            }

            "best_match" -> {
                val section = data as SearchSection
                // Best match reports the section's selected result, routed by section type; types
                // not listed send no content event.
                when (section.type) {
                    SearchType.LOCAL_FILE -> {
                        AppUtils.reportExtendsBeans(
                            card,
                            query,
                            mutableListOf(section.selected as ExtendsBean),
                        )
                    }

                    SearchType.SETTINGS,
                    SearchType.LOCAL_NOTES,
                    SearchType.LOCAL_CONTACTS,
                    SearchType.LOCAL_MMS,
                    SearchType.LOCAL_FILE_SEARCHABLE,
                        -> {
                        // These types are reported from the whole container of a
                        // ContainerSearchSection, not from selected.
                        AppUtils.reportContainerTexts(card, (section as ContainerSearchSection).container, query)
                    }

                    SearchType.LOCAL_SHORTCUTS -> {
                        AppUtils.reportShortcuts(
                            card,
                            query,
                            mutableListOf(section.selected as ShortcutEntity),
                        )
                    }

                    SearchType.LOCAL_MMS_PROVIDER -> {
                        AppUtils.reportTextItems(
                            card,
                            query,
                            mutableListOf(section.selected as BodyEntity),
                        )
                    }

                    // For LOCAL_APP, selected is treated as the list of matched apps rather than a
                    // single entity.
                    SearchType.LOCAL_APP -> {
                        AppUtils.reportFinderEntities(
                            card,
                            query,
                            section.selected as MutableList<FinderEntity>,
                        )
                    }

                    SearchType.TOGGLES -> {
                        val locationCard = (section.selected as ToggleItem).toggleType.key
                        // This toggle event sets no content and no keyboard switch, unlike the
                        // toggles card branch.
                        val event = ResultContentShowEvent()
                        event.putParam("location_card", locationCard)
                        event.putParam("package_name", "")
                        event.putParam("query", query)
                        ResultContentShowEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
                        event.putParam("source", SearchBarController.hintSource)
                        ResultContentShowEvent.addSearchHintSwitch(event)
                        event.report()
                    }

                    else -> {}
                }
            }

            else -> {}
        }
    }

    private fun reportExtendsCards(
        location: String, query: String, data: IFinderEntity
    ) {
        // ExtendsGroupBean contents go straight to reportExtendsBeans as a list of ExtendsBean.
        if (data is ExtendsGroupBean) {
            AppUtils.reportExtendsBeans(
                location, query, data.contents as MutableList<ExtendsBean>
            )
        } else if (data is FinderExtendsGroupBean) {
            val b = data
            val contents1 = b.contents
            // A FinderExtendsGroupBean holds either a bare FinderContainer or one wrapped in a
            // ContainerGroupBean; both report the container, flagged as SMS when the source is
            // SearchSource.SMS. Any other data type reports nothing.
            if (contents1 is FinderContainer) {
                AppUtils.reportFinderContainer(
                    location, contents1, b.source == SearchSource.SMS, query
                )
            } else if (contents1 is ContainerGroupBean) {
                AppUtils.reportFinderContainer(
                    location, contents1.container, b.source == SearchSource.SMS, query
                )
            }
        }
    }

    private fun reportSuggestionCards(
        location: String, query: String, data: IFinderEntity
    ) {
        // Null or empty contents send nothing; each suggestion's toString becomes the content, and
        // empty results are skipped.
        val list = (data as SuggestionsGroupBean).contents
        if (list.isNullOrEmpty()) return
        for (item in list) {
            val content = item.toString()
            if (!TextUtils.isEmpty(content)) {
                val event = ResultContentShowEvent()
                ResultContentShowEvent.addKeyboardSwitch(event)
                event.putParam("location_card", location)
                event.putParam("package_name", "")
                event.putParam("content", content)
                ResultContentShowEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
                event.putParam("query", query)
                event.putParam("source", SearchBarController.hintSource)
                ResultContentShowEvent.addSearchHintSwitch(event)
                event.report()
            }
        }
    }

    /** The failure value of a kotlin.Result holding [error], as runCatching stores it. */
    @JvmStatic
    fun wrapFailure(error: Throwable): Any = app.coroutine2.ResultUtils.failure(error)
}
