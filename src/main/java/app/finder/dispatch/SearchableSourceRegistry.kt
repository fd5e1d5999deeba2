/*
 * Keeps, in one process-wide object, the packages that may serve as search sources and whether
 * each one is turned on. On first access it probes the notes, file explorer, SMS and contacts apps
 * by version code, a system property or the default SMS role, stores the results in switchStates,
 * maps each package to a preference key, and posts DispatchRunnable opcode 0. registerPackage
 * takes installed packages from the JSON list returned by loadAppConfigs, applies any saved user
 * switch, and adds them to sortedConfigs and enabledPackages. isSearchable answers for the probed
 * apps from switchStates and component switches, and for all other packages from sortedConfigs.
 * Every shown access to sortedConfigs locks on the set itself.
 */
package app.finder.dispatch

import android.content.SharedPreferences
import android.provider.Telephony
import app.adapter.extras.AppHelper
import app.cache.base.SupportSearchableAppsEvent
import app.capability.NlpManager
import app.config2.SystemUtil
import app.finder.search.CardSorter
import app.finder.startup.AppContext
import app.search.config.SearchRemoteConfig
import app.search.config2.SearchPrefs
import app.thread2.ThreadPools
import app.tracking.SuggestionLoader
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mi.appfinder.R
import com.mi.appfinder.ui.globalsearch.searchable.SearchableSourceManager
import java.util.TreeSet
import java.util.concurrent.CopyOnWriteArrayList
import starter.ActivityStarter
import logging.Logger

/**
 * 可搜索源注册表
 *
 * 单例对象，维护全部"可搜索包名"的配置数据。
 *
 * 配置来源：
 * 1. [loadAppConfigs] — SP 中 "searchable_apps_state" 保存的配置
 * 2. [alwaysSearchable] — 未安装时也可注册的包名
 * 3. [switchStates] / [switchPrefKeys] — 系统应用的可搜索状态 & 其对应 SP 开关 key
 */
object SearchableSourceRegistry {

    /** The registry itself, as its Java callers name it. */
    @JvmField
    val instance: SearchableSourceRegistry = this

    @JvmField
    var pendingLoader: SearchRemoteConfig? = null

    /**
     * 有序 AppConfig 集合
     *
     * 使用 [CardSorter] 排序。
     */
    @JvmField
    val sortedConfigs: TreeSet<SearchableSourceManager.AppConfig> = TreeSet(CardSorter(10))

    /**
     * 已注册的包名列表
     *
     * [registerPackage] 后追加，用于跟踪哪些来源已加载。
     */
    @JvmField
    val enabledPackages: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()

    /**
     * 系统应用可搜索状态 Map
     *
     * Key = 包名，Value = true/false（是否支持搜索）。
     * [init] 中根据版本/默认短信应用等动态初始化。
     * [isSearchable] 中优先读取本 Map，若未收录则回退到 sortedConfigs 判断。
     */
    @JvmField
    val switchStates: LinkedHashMap<String, Boolean> = LinkedHashMap()

    /**
     * 包名 → SP 开关 Key 映射
     *
     * 例如 com.android.mms (SMS) 对应 "sms_is_open_or_not"。
     */
    @JvmField
    val switchPrefKeys: LinkedHashMap<String, String> = LinkedHashMap()

    /**
     * 未安装时也允许注册的包名列表
     */
    @JvmField
    val alwaysSearchable: List<String> = ActivityStarter.listOf("com.mi.globalminusscreen")

    /**
     * This block runs once, on first use of the object. Without a context every map stays empty,
     * so isSwitchOn is false for every package and isSearchable relies only on sortedConfigs.
     */
    init {
        val ctx = AppContext.context
        if (ctx != null) {

            // ===== 第一阶段：判断各系统应用是否支持搜索 =====

            val notesForced = try {
                // Notes counts as supported from version code 741. getPackageInfo throws when the
                // app is not installed, and the catch then gives false.
                ctx.packageManager.getPackageInfo("com.miui.notes", 0).longVersionCode >= 741
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            switchStates["com.miui.notes"] = notesForced

            val fileExplorerForced = run {
                // The file explorer needs the app to be installed and a UI version code above 14,
                // so 15 passes and 14 does not. A property value that doesn't parse as an integer
                // throws and gives false.
                val versionCode = SystemUtil.getSystemProperty("ro.miui.ui.version.code", "")
                try {
                    val ver = versionCode.toInt()
                    val info = ctx.packageManager.getPackageInfo("com.mi.android.globalFileexplorer", 0)
                    info != null && ver > 14
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
            switchStates["com.mi.android.globalFileexplorer"] = fileExplorerForced

            // SMS is probed only when com.android.mms is the default SMS app, and then needs
            // version code 13000105 or higher. A null default package compares unequal and gives
            // false.
            val smsForced = if ("com.android.mms".equals(Telephony.Sms.getDefaultSmsPackage(ctx))) {
                try {
                    ctx.packageManager.getPackageInfo("com.android.mms", 0).longVersionCode >= 13000105
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            } else {
                false
            }
            switchStates["com.android.mms"] = smsForced

            // Both contacts packages are always marked supported. They share one preference key
            // below, so one switch controls both.
            switchStates["com.google.android.contacts"] = true
            switchStates["com.android.providers.contacts"] = true

            // ===== 第二阶段：为特定应用注册 SP Pref Key =====

            switchPrefKeys["com.miui.notes"] = "note_is_open_or_not"
            switchPrefKeys["com.mi.android.globalFileexplorer"] = "local_file_is_open_or_not"
            switchPrefKeys["com.google.android.contacts"] = "contact_is_open_or_not"
            switchPrefKeys["com.android.providers.contacts"] = "contact_is_open_or_not"
            switchPrefKeys["com.android.mms"] = "sms_is_open_or_not"

            // ===== 第三阶段：在后台线程注册应用安装/卸载/替换广播 =====

            ThreadPools.serialExecutor.execute(DispatchRunnable(ctx, 0))
        }
    }

    // ===== 工具方法：返回 SP Key 相关 =====

    @JvmStatic
    fun getPrefKey(pkg: String) = "perf_searchable_content_${pkg.replace(".", "_")}"

    /**
     * Returns false both for packages that were never probed and for probed ones whose check
     * failed.
     */
    @JvmStatic
    fun isSwitchOn(pkg: String) = switchStates[pkg] == true

    /**
     * 判断指定包名是否可作为搜索源
     *
     * 判定逻辑：
     * 1. 被 [switchStates] 收录但值不为 true → false
     * 2. 便签 / 文件管理 / 短信：按组件开关及 [NlpManager] 的设置判断
     * 3. 其他被收录的包名 → 按 [switchPrefKeys] 对应的 SP 开关返回
     * 4. 未收录 → 按 [sortedConfigs] 中的 switch 字段返回
     */
    /** Whether [pkg] is registered as a searchable source (see [registerPackage]). */
    @JvmStatic
    fun isRegistered(pkg: String): Boolean = enabledPackages.contains(pkg)

    @JvmStatic
    fun isSearchable(pkg: String): Boolean {
        // A probed package never falls through to sortedConfigs, even when its probe gave false,
        // and a false probe returns before any preference is read.
        if (switchStates.containsKey(pkg)) {
            if (switchStates[pkg] != true) {
                return false
            }
            // Any other probed package, which here means the two contacts packages, reads its
            // mapped preference key and defaults to off.
            return when (pkg) {
                "com.miui.notes" -> {
                    // Notes and the file explorer need their component switch on. When their
                    // corpus is enabled, they also need the NLP setting switch to equal 1.
                    SearchPrefs.isComponentSwitchOn("com.miui.notes/.ui.NotesListActivity")
                            && (!SearchPrefs.isComponentCorpusEnabled("com.miui.notes/.ui.NotesListActivity")
                            || NlpManager.instance.getSettingSwitch() == 1)
                }

                "com.mi.android.globalFileexplorer" -> {
                    SearchPrefs.isComponentSwitchOn("com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity")
                            && (!SearchPrefs.isComponentCorpusEnabled("com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity")
                            || NlpManager.instance.getSettingSwitch() == 1)
                }

                "com.android.mms" -> {
                    // SMS also needs READ_SMS to be granted, where 0 is
                    // PackageManager.PERMISSION_GRANTED.
                    androidx.core.content.ContextCompat.checkSelfPermission(AppContext.context, "android.permission.READ_SMS") == 0
                            && SearchPrefs.isComponentSwitchOn("com.android.mms")
                            && (!SearchPrefs.isComponentCorpusEnabled("com.android.mms")
                            || NlpManager.instance.getSettingSwitch() == 1)
                }

                else -> SearchPrefs.getSwitch(switchPrefKeys[pkg], false)
            }
        }
        // A package that was never probed is searchable only if a registered config has that
        // package name and switch 1.
        return synchronized(sortedConfigs) {
            sortedConfigs.any { it.packageName == pkg && it.switch == 1 }
        }
    }

    /**
     * 注册新包名到可搜索列表
     *
     * 注册流程：
     * 1. 已存在于 [enabledPackages]：
     *    更新其在 [sortedConfigs] 中的 switch 字段（从 SP 读取）
     * 2. 不存在：
     *    a. 从 [loadAppConfigs] 查找该包名配置
     *    b. 仅当应用已安装（[AppHelper.getAppModel]）或为 [alwaysSearchable] 时才注册
     *    c. 若用户 SP 中已有开关记录，覆盖 switch 字段
     *    d. 注册成功后追加到 [sortedConfigs] 和 [enabledPackages]
     * 3. [fromZeroPage] 为 true 时，每个包名上报一次 "support_searchable_apps" 事件
     *
     * @param pkg          包名
     * @param fromZeroPage 为 true 时额外上报
     */
    fun registerPackage(pkg: String, fromZeroPage: Boolean) {
        // An already registered package only has its switch refreshed; there is no lookup, install
        // check or event report.
        if (enabledPackages.contains(pkg)) {
            synchronized(sortedConfigs) {
                // The lookup holds the lock, but the switch is written afterwards on the returned
                // entry, which is the same object stored in the set.
                sortedConfigs.firstOrNull { it.packageName == pkg }
            }?.let { cfg ->
                val prefKey = getPrefKey(pkg)
                // getPrefKey replaces dots with underscores, so com.miui.notes becomes
                // perf_searchable_content_com_miui_notes. The saved value overrides the config's
                // switch only when that key exists; otherwise the switch keeps its current value.
                if ((SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).contains(prefKey)) {
                    cfg.switch = if (SearchPrefs.getSwitch(prefKey, false)) 1 else 0
                }
            }
        } else {
            loadAppConfigs()?.let {
                // Only the first entry with this package name is used. A package missing from the
                // loaded list, or a null list, is not registered.
                it.firstOrNull { it.packageName == pkg }?.let { cfg ->
                    Logger.i("SearchableSourceConfig", "addNewPackageConfig $pkg config: $cfg")
                    // A package that is not installed is skipped unless it is in alwaysSearchable,
                    // which holds the minus-screen package.
                    if (AppHelper.getAppModel(AppContext.context, pkg) != null
                        || alwaysSearchable.contains(pkg)
                    ) {
                        // The minus-screen package shows a string resource as its name; every
                        // other package uses the installed app's label.
                        cfg.appName = if (pkg == "com.mi.globalminusscreen") {
                            AppContext.context.resources.getString(R.string.desktop)
                        } else {
                            AppHelper.getAppName(AppContext.context, pkg).toString()
                        }
                        val prefKey = getPrefKey(pkg)
                        if ((SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).contains(prefKey)) {
                            cfg.switch = if (SearchPrefs.getSwitch(prefKey, false)) 1 else 0
                        }
                        // cfg is an element of cachedConfigs, so the cache and sortedConfigs share
                        // the same object and later switch changes show in both.
                        synchronized(sortedConfigs) { sortedConfigs.add(cfg) }
                        enabledPackages.add(pkg)
                    }
                }
            }

            // The event is sent for any package not yet enabled, even one that was not found or
            // not installed, and reportedPackages limits it to one report per package.
            if (fromZeroPage) {
                val meta = SupportSearchableAppsEvent.reportedPackages
                if (!meta.contains(pkg)) {
                    val event = SupportSearchableAppsEvent("support_searchable_apps")
                    event.putParam("app", pkg)
                    SuggestionLoader.updateOnMainThread(
                        event,
                        false,
                        false,
                        3
                    )
                    meta.add(pkg)
                }
            }
        }
    }

    /** 配置缓存 */
    @JvmField
    var cachedConfigs: List<SearchableSourceManager.AppConfig>? = null

    /**
     * 从 SharedPreferences 加载全部 AppConfig 列表
     *
     * 数据来源键 = "searchable_apps_state"。
     * 首次读取后缓存到 [cachedConfigs]，后续直接返回缓存。
     * 若 SP 为空或解析异常则返回 null（不复位缓存，下次继续尝试读取）。
     *
     * @return AppConfig 列表，无数据时 null
     */
    @Synchronized
    fun loadAppConfigs(): List<SearchableSourceManager.AppConfig>? {
        // A cached list is returned without reading preferences. Only a non-empty parse result is
        // cached, so an empty JSON array also gives null.
        cachedConfigs?.let { return it }
        return try {
            // The default JSON is used only when the key is absent. A stored value that is blank
            // after trimming returns null.
            val raw = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getString(
                "searchable_apps_state",
                "[{\"packageName\":\"com.miui.videoplayer\",\"switch\":1},{\"packageName\":\"com.xiaomi.glgm\",\"switch\":1}]"
            )
            val json = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
            val list: List<SearchableSourceManager.AppConfig>? =
                Gson().fromJson(json, object : TypeToken<List<SearchableSourceManager.AppConfig>>() {}.type)
            if (list.isNullOrEmpty()) return null
            cachedConfigs = list
            list
        } catch (e: Exception) {
            null
        }
    }
}
