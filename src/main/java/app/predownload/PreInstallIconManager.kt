/*
 * Keeps the pre-install icon list that server config supplies, with each icon's show count and
 * clicked flag stored in shared preferences under keys built from the icon's displayName.
 * updateConfig filters the incoming items, keeps one per position, converts them with toIconInfo,
 * loads their saved state, writes the list as JSON and then runs resetDailyCountsIfNeeded. On
 * construction loadFromSp reads that JSON back so the list survives restarts. Lookups read
 * iconItems, and findIconByKey also requires the package in availableKeys, which this class reads
 * but never fills. onIconClicked reports an event, opens the deeplink or web page, and records the
 * click.
 */
package app.predownload

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import app.adapter.extras.AppHelper
import app.cache.base.AppSugSponsorEvent
import app.finder5.AppFinder
import app.search.config2.SearchPrefs
import app.search.config2.ServerConfig
import app.task.HideAppsHelper
import app.util7.IntentUtils
import app.util7.SystemUiUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mi.appfinder.ui.drawer.ApiClients.bean.ServerConfigBean
import com.mi.appfinder.ui.globalsearch.utils.CommercialWebViewActivity

/**
 * PreInstall Icon 管理器
 *
 * 负责：
 * 1. 判断应用是否已安装
 * 2. adload 变化时重置展示和点击计数
 * 3. 从 serverConfig 解析可用的 icon 列表
 * 4. 获取可显示的图标数据
 */
class PreInstallIconManager {

    // 图标集合（当前为空）
    val allIcons = mutableSetOf<IconItemState>()

    // 可用的包名集合
    // (SuggestAdapter stores here, beside them, the 1-based slots its list fills with pre-install icons)
    @JvmField
    val availableKeys = mutableSetOf<Any>()

    /**
     * The installed pre-install apps (the package names in availableKeys) that the suggestion list
     * is still to bring to their slots; the slot numbers SuggestAdapter stores do not count.
     */
    val pendingKeys: List<String>
        get() = availableKeys.filterIsInstance<String>()

    // 已展示的位置集合
    @JvmField
    val shownKeys = mutableSetOf<Int>()

    val extraKeys = mutableSetOf<String>()

    val otherKeys = mutableSetOf<String>()

    var hasLoaded = false

    // 当前可用的图标 item 列表
    @JvmField
    var iconItems = emptyList<IconItemState>()

    // 上次记录的 adload 值
    var lastAdloadDay: Int =
        (ServerConfig.prefs.sharedPreferences as SharedPreferences).getInt(SP_LAST_PREINSTALL_ICON_ADLOAD, 0)

    /**
     * updateConfig sets this back to false once a new config has been applied.
     */
    @JvmField
    var needsRefresh = false

    /**
     * Initializers run in declaration order, so iconItems already holds its empty default here and
     * loadFromSp's result is not overwritten; moving this block above iconItems would wipe the
     * restored list.
     */
    init {
        loadFromSp()
    }

    // 从 SP 加载持久化的 icon 列表并同步到内存
    private fun loadFromSp() {
        try {
            val json = (ServerConfig.prefs.sharedPreferences as SharedPreferences)
                .getString(SP_PREINSTALL_ICON_ITEMS_JSON, "") ?: ""
            // An empty string means no list has been saved yet, so iconItems stays empty.
            if (json.isEmpty()) return
            val type = object : TypeToken<List<IconItemState>>() {}.type
            // fromJson can give null, in which case iconItems is left unchanged.
            val list: List<IconItemState>? = Gson().fromJson(json, type)
            if (list != null) {
                // Each icon gets its saved show count and clicked flag before the list is
                // published.
                list.forEach { loadIconState(it) }
                iconItems = list
            }
        } catch (_: Exception) {
            // Any read or parse failure leaves the manager with no icons.
            iconItems = emptyList()
        }
    }

    companion object {

        // 已展示次数 key
        private const val SP_PREINSTALL_ICON_SHOW_COUNT = "sp_preinstall_icon_show_count_"

        // 已点击标志 key
        private const val SP_PREINSTALL_ICON_CLICKED = "sp_preinstall_icon_clicked_"

        // 上次记录的 adload 值 key
        private const val SP_LAST_PREINSTALL_ICON_ADLOAD = "sp_last_preinstall_icon_adload"

        // 持久化保存 icon items 的 JSON key
        private const val SP_PREINSTALL_ICON_ITEMS_JSON = "sp_preinstall_icon_items_json"

        /**
         * 根据数据对象转换为 IconItemState 对象并返回
         */
        fun ServerConfigBean.IconItem.toIconInfo(): IconItemState {
            // Every string is trimmed and null becomes an empty string, so later checks test
            // isNotEmpty rather than null; position is copied as is.
            return IconItemState(
                iconUrl = iconUrl?.trim().orEmpty(),
                pkg = packageName?.trim().orEmpty(),
                name = name?.trim().orEmpty(),
                deeplink = deeplink?.trim().orEmpty(),
                url = url?.trim().orEmpty(),
                position = position
            )
        }

        /**
         * 单例
         */
        val INSTANCE: PreInstallIconManager by lazy { PreInstallIconManager() }
        /**
         * Its initializer returns INSTANCE, so both give the same object.
         */
        @JvmField
        val lazyHolder = app.coroutine2.UnsafeLazyImpl { INSTANCE }

        // predownload 相关
        /**
         * predownload: 处理图标点击：上报事件，打开 deeplink 或网页，并记录点击状态
         */
        fun onIconClicked(context: Context?, iconItem: IconItemState) {
            // The event names the package, or the icon name when the package is empty.
            val appName = iconItem.pkg.takeIf { it.isNotEmpty() } ?: iconItem.name
            reportIconClickEvent(appName)
            context?.let { ctx ->
                try {
                    // The deeplink is tried only when both package and deeplink are set; otherwise
                    // the url is opened directly, and with neither nothing opens.
                    if (iconItem.pkg.isNotEmpty() && iconItem.deeplink.isNotEmpty()) {
                        try {
                            val ok = IntentUtils.openIntentUrl(ctx, iconItem.deeplink)
                            // A false result from openIntentUrl falls back to the web page just
                            // like an exception does.
                            if (!ok && iconItem.url.isNotEmpty()) openIconWebPage(ctx, iconItem)
                        } catch (_: Exception) {
                            // deeplink 打开失败时回退到网页
                            if (iconItem.url.isNotEmpty()) openIconWebPage(ctx, iconItem)
                        }
                    } else if (iconItem.url.isNotEmpty()) {
                        openIconWebPage(ctx, iconItem)
                    }
                } catch (_: Exception) {
                }
            }
            // The click is recorded even when context is null or nothing could be opened.
            iconItem.hasClicked = true
            val key = iconItem.displayName
            if (key.isNotEmpty()) {
                // Written under the clicked prefix plus displayName, the key loadIconState reads
                // back; icons with an empty displayName are not persisted.
                ServerConfig.prefs.putBoolean("$SP_PREINSTALL_ICON_CLICKED$key", true)
            }
        }

        // 判断应用是否已安装（隐藏应用视为未安装）
        @JvmStatic
        fun isAppInstalled(pkg: String): Boolean {
            return try {
                // Without a finder there is no context to check with, so the app counts as not
                // installed.
                val finder = AppFinder.finderHolder ?: return false
                val ctx = finder.context
                // Hidden packages count as not installed even if they are present.
                if (HideAppsHelper.hidePackageName.contains(pkg)) return false
                val isInstalled = !TextUtils.isEmpty(AppHelper.getAppName(ctx, pkg))
                if (isInstalled) {
                    true
                } else {
                    // When no app name is found, a launch intent for the package still counts as
                    // installed.
                    ctx.packageManager.getLaunchIntentForPackage(pkg) != null
                }
            } catch (_: Exception) {
                // Any failure during the checks reads as not installed.
                false
            }
        }

        // 加载单个 icon 的展示和点击状态
        fun loadIconState(iconItem: IconItemState) {
            val key = iconItem.displayName
            // Icons with no displayName keep their current in-memory values.
            if (key.isEmpty()) return
            val prefs = ServerConfig.prefs.sharedPreferences as SharedPreferences
            // Missing keys give a show count of 0 and not clicked.
            iconItem.showCount = prefs.getInt("$SP_PREINSTALL_ICON_SHOW_COUNT$key", 0)
            iconItem.hasClicked = prefs.getBoolean("$SP_PREINSTALL_ICON_CLICKED$key", false)
        }

        // 上报图标点击事件
        private fun reportIconClickEvent(appName: String) {
            val event = AppSugSponsorEvent()
            event.putParam("action", "2")
            event.putParam("app_name", appName)
            event.report()
        }

        // deeplink 无法打开时，用内置 WebView 打开网页
        fun openIconWebPage(context: Context, iconItem: IconItemState) {
            val webUrl = iconItem.url
            // The url is first offered to openDeepLink; the in-app WebView starts only when that
            // returns false.
            if (!SystemUiUtils.openDeepLink(context, webUrl)) {
                val intent = Intent(context, CommercialWebViewActivity::class.java).apply {
                    putExtra("extra_url", webUrl)
                    putExtra("extra_title", iconItem.name)
                    // Needed because startActivity from a non-Activity context requires a new
                    // task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
    }

    // adload 变化时重置展示和点击计数
    fun resetDailyCountsIfNeeded() {
        // Zero means no adload value has been recorded yet.
        val today = lastAdloadDay
        // On first run the current value is stored and counts are left as they are.
        if (today == 0) {
            lastAdloadDay = SearchPrefs.getSpreDownloadAdLoad()
            ServerConfig.prefs.putInt(SearchPrefs.getSpreDownloadAdLoad(), SP_LAST_PREINSTALL_ICON_ADLOAD)
            return
        }
        // Example: stored 3 and current 4, so every icon's count and clicked flag are cleared and
        // 4 is stored; stored 4 and current 4 returns here.
        if (today == SearchPrefs.getSpreDownloadAdLoad()) return
        iconItems.forEach { item ->
            item.showCount = 0
            item.hasClicked = false
            val key = item.displayName
            // Only icons with a displayName have saved state to clear.
            if (key.isNotEmpty()) {
                ServerConfig.prefs.putInt(item.showCount, "$SP_PREINSTALL_ICON_SHOW_COUNT$key")
                ServerConfig.prefs.putBoolean("$SP_PREINSTALL_ICON_CLICKED$key", item.hasClicked)
            }
        }
        lastAdloadDay = SearchPrefs.getSpreDownloadAdLoad()
        ServerConfig.prefs.putInt(SearchPrefs.getSpreDownloadAdLoad(), SP_LAST_PREINSTALL_ICON_ADLOAD)
    }

    // 从 serverConfig 更新 icon 列表（同一位置以最后一项为准）并持久化
    fun updateConfig(serverConfig: ServerConfigBean) {
        try {
            val items = serverConfig.icon_config?.items
            // No items clears the in-memory list only; the saved JSON is untouched, so a restart
            // restores the previous list.
            if (items.isNullOrEmpty()) {
                iconItems = emptyList()
                return
            }
            // associateBy keeps the last item for each position: with two items at position 2 the
            // later one wins.
            iconItems = items
                .filter {
                    val hasValidDeeplink = !it.packageName.isNullOrEmpty() && !it.deeplink.isNullOrEmpty()
                    val hasValidContent = !it.iconUrl.isNullOrEmpty() && !it.name.isNullOrEmpty() && !it.url.isNullOrEmpty()
                    // An item passes if any rule holds; one with package and url but no icon or
                    // name is kept by this rule.
                    val hasValidPkg = !it.packageName.isNullOrEmpty() && !it.url.isNullOrEmpty()
                    hasValidDeeplink || hasValidContent || hasValidPkg
                }
                .associateBy { it.position }
                .values
                .map { it.toIconInfo() }

            // New objects start with default state, so saved counts and flags are loaded first.
            iconItems.forEach { loadIconState(it) }
            try {
                val persisted: List<IconItemState> = iconItems
                val json = Gson().toJson(persisted)
                ServerConfig.prefs.putString(SP_PREINSTALL_ICON_ITEMS_JSON, json)
            } catch (_: Exception) {
            }
            ActionClickListener2.lastIconCandidateFetchMs = 0L

            needsRefresh = false
            // Runs after loadIconState so that a changed adload clears the values just loaded
            // rather than being overwritten by them.
            resetDailyCountsIfNeeded()
        } catch (_: Exception) {
        }
    }

    // 根据包名查找对应的 icon Item
    fun findIconByKey(key: String?): IconItemState? {
        // The key must already be in availableKeys; the first icon whose package matches is
        // returned.
        if (key.isNullOrEmpty() || !availableKeys.contains(key)) return null
        iconItems.forEach { item -> if (item.pkg == key) return item }
        return null
    }

    // 根据位置查找有效的 icon Item
    fun findIconByPosition(position: Int): IconItemState? {
        for (item in iconItems) {
            // A matching position is not enough; the first valid icon at that position is
            // returned.
            if (item.position == position && item.isValid()) return item
        }
        return null
    }

    // 判断包名是否在可用集合中
    fun isKeyAvailable(key: String?): Boolean {
        return !key.isNullOrEmpty() && availableKeys.contains(key)
    }
}
