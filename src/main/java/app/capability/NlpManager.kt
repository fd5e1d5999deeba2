/*
 * Manages NLP search through a capability provider. Init reads a remote switch, builds a scope
 * bitmask from the visible source components, asks the capability which part of it is supported,
 * then preloads what is permitted and records per-component support. The bitmask is shared by
 * every step: componentScopes gives each component one bit, and supportScope, permission results
 * and query scopes are all combined and tested with bitwise and/or. Most public methods return a
 * default (false, 0 or an empty result) until init has set initialized and application, so init
 * must run first on the shared instance. Queries, permission requests and setting switch reads go
 * through ContentResolver.call on CapabilityProvider.CONTENT_URI, and thrown exceptions are
 * caught.
 */
package app.capability

import app.cache.base.SearchSourceFen
import app.finder.dispatch.SearchSource
import app.finder.startup.AppContext
import app.search.util.AppSearchUtils.Companion.parseNlpResults
import app.util7.AppUtils.hasPermission
import app.utils.CommonUtils.Companion.checkPermission2
import app.utils.CommonUtils.Companion.initCapability2
import app.utils.CommonUtils.Companion.isSupportCapability2
import app.listener.NLPInitListenerImpl
import app.search.config2.SearchPrefs
import app.search.ui.UiController
import app.task.HideAppsHelper
import app.thread2.ThreadPools
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage
import nlp.guide.NlpGuideShowConfig
import org.json.JSONArray
import logging.Logger
import java.util.Collections
import java.util.LinkedHashSet
import com.mi.appfinder.common.bean.FinderContainer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class NlpManager {

    /**
     * Set only by a successful init and never cleared here. init, checkPermission, isEnabled,
     * preloadScope and query2 all test it first.
     */
    val initialized = AtomicBoolean(false)

    /**
     * Maps each normalized component key to whether supportScope holds all of that component's
     * bits. updateSupportState fills it.
     */
    val supportedComponents: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap<String, Boolean>()
    /**
     * Called once, in list order, at the end of a successful init. Entries added after that are
     * never called by this class, because a later init returns early.
     */
    val initListeners: MutableList<NLPInitListenerImpl> = ArrayList()

    // 0 = unknown, 1 = switch off, 2 = switch on, -1 = not queried yet
    private var settingSwitch = -1

    /**
     * Set by init before the remote switch check, so it stays set even when init then fails.
     * Several methods test ::application.isInitialized as well as initialized.
     */
    lateinit var application: Application

    // component -> scope bit
    val componentScopes: ConcurrentHashMap<String, Int> = ConcurrentHashMap<String, Int>().also {
        // Each built-in component owns a distinct single bit (1, 2, 4, 8, 16). OR-ing all five
        // gives 31, and any mask can be split back into its components.
        it["com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity"] = 8
        it["com.miui.notes/.ui.NotesListActivity"] = 2
        it["com.android.mms/.ui.MmsTabActivity"] = 4
        it["com.miui.gallery/.search.SearchActivity"] = 1
        it["com.android.soundrecorder/.RecordPreviewActivity"] = 16
    }
    /**
     * Posted by checkPermission. It gets -1 when nothing is fully granted or the request path ran,
     * and otherwise the OR of the bits of the granted components.
     */
    val scopeState = MutableLiveData<Any?>()
    /**
     * -1 means no permission request is pending. A non-recursive checkPermission stores its scope
     * here, and while the value is not -1, other non-recursive requests are turned away.
     */
    val pendingRequestCode = AtomicInteger(-1)
    /**
     * The mask returned by isSupportCapability2 during init. A negative value stops init; the
     * field stays 0 until init assigns it.
     */
    var supportScope = 0

    /**
     * Pairs each scope bit with its SearchSource. query2 walks them in this order (file, SMS,
     * recorder, gallery, notes) to report exposure.
     */
    private val scopeEntries: List<Pair<Int, SearchSource>> = listOf(Pair(
        8,
        SearchSource.FILE
    ), Pair(4, SearchSource.SMS), Pair(
        16,
        SearchSource.RECORDER
    ), Pair(
        1,
        SearchSource.GALLERY
    ), Pair(2, SearchSource.NOTE))
    /**
     * Passed to parseNlpResults on every query2 call and never cleared in this class, so whatever
     * the parser keeps in it carries over between queries.
     */
    private val seenResults = LinkedHashSet<String>()

    /**
     * Synchronized so two concurrent first calls cannot both pass the initialized check. Any later
     * call returns at once.
     */
    @Synchronized
    fun init(context: Application) {
        Logger.i("qsb.NLPManager", "start to init NLP")
        if (initialized.get()) {
            Logger.i("qsb.NLPManager", "has inited")
            return
        }

        this.application = context

        val sharedPref =
            SearchPrefs.getPrefs().sharedPreferences as SharedPreferences
        // A missing nlp_search_switch defaults to 2, which counts as allowed. Any other stored
        // value stops init before any capability call is made.
        if (sharedPref.getInt("nlp_search_switch", 2) != 2) {
            Logger.w("qsb.NLPManager","Can't init NLP,reason: remote config is not allow")
            return
        }

        // createInitScope reads application, which is why application is assigned above. Example:
        // with all five components visible, initScope is 31, and the capability may answer with a
        // subset such as 13.
        val initScope = createInitScope()
        supportScope = isSupportCapability2(this.application, initScope, this.application.packageName)
        // Only a negative answer fails. A supportScope of 0 still marks init as done, and
        // preloadScope then returns early on scope <= 0.
        if (supportScope < 0) {
            Logger.i(
                "qsb.NLPManager",
                "NLP is not support,init failed, initScope  = " + initScope + ", mSupportScope = " + supportScope
            )
            return
        }


        Logger.i(
            "qsb.NLPManager",
            "NLP is initSuccess,initScope = " + initScope + " , mSupportScope = " + supportScope
        )
        // This must be set before preloadScope() and updateSupportState(). checkPermission() and
        // isEnabled() both return early while initialized is false, so in the other order nothing
        // would be preloaded and no switches would be written.
        initialized.getAndSet(true)
        // preloadScope only checks permission and never requests it. updateSupportState(false)
        // records support without touching any switch.
        preloadScope(supportScope)
        updateSupportState(false)
        // Listeners run last, so they see supportScope and supportedComponents already filled in.
        callbackInitListeners()
    }

    private fun callbackInitListeners() {
        val listeners =
            initListeners
        if (listeners.isEmpty()) {
            Log.i("qsb.NLPManager", "callbackInitListeners: no listener")
            return
        }
        // Iterates a copy, so a listener that adds or removes entries during its callback does not
        // disturb the loop. Type 0 refreshes a zero page with an empty list; every other type asks
        // a UiController to show the setting switch dialog; a null referent is skipped.
        for (listener in listeners.toList()) {
            when (listener.type) {
                0 -> {
                    val zeroPage = listener.reference.get() as SearchZeroPage?
                    if (zeroPage != null) {
                        Log.i("NLPInitListenerImpl", "On NLP Init Complete")
                        zeroPage.refreshItems(Collections.emptyList())
                    }
                }

                else -> {
                    val controller = listener.reference.get() as UiController?
                    controller?.showSettingSwitchDialogIfNeeded()
                }
            }
        }
    }

    fun updateSupportState(updateSetting: Boolean) {
        for (componentScope in componentScopes.entries) {
            // A component is supported when all of its bits are in supportScope. Example:
            // supportScope 13 (8|4|1) marks file, SMS and gallery true, and notes (2) and recorder
            // (16) false.
            val isScopeSupported = (supportScope and componentScope.value) == componentScope.value
            // The normalized key is used both for supportedComponents and for the switch writes,
            // so any lookup must normalize the same way.
            val componentKey = CapabilityProvider.normalizePackage(componentScope.key)
                supportedComponents[componentKey] = isScopeSupported
                // Switches are forced on only when the caller asks and isEnabled passes. Init
                // passes false, so an init run never writes switches.
                if (updateSetting && isEnabled()) {
                        SearchPrefs.setComponentSwitch(componentKey, true)
                    SearchPrefs.setCorpusSwitch(componentKey, true)
                }
            Logger.i("qsb.NLPManager", componentKey + " is support = " + isScopeSupported)
        }
    }

    fun hasFullPermission(): Boolean {
        if (!::application.isInitialized) {
            return false
        }
        // Asks checkPermission2 for the whole supported mask and requires every bit back. Example:
        // supportScope 13 with a result of 9 gives 9 and 13 = 9, which is not 13, so the answer is
        // false.
        val checkResult =
            checkPermission2(application, supportScope, application.packageName)
        return (checkResult and supportScope) == supportScope
    }

    /**
     * Requires both a finished init and the remote switch still at 2. If the switch is turned off
     * after init, use is disabled without resetting initialized.
     */
    fun isEnabled(): Boolean {
        if (!this.initialized.get()) {
            Logger.w("qsb.NLPManager","Can't use NLP,reason: NLP is init failed")
            return false
        }
        val sharedPref =
            SearchPrefs.getPrefs().sharedPreferences as SharedPreferences
        if (sharedPref.getInt("nlp_search_switch", 2) != 2) {
            Logger.w("qsb.NLPManager","Can't use NLP,reason: remote config is not allow")
            return false
        }
        return true
    }

    fun isScopeSupported(componentScope: Int): Boolean {
        // Needs every bit of componentScope to be in supportScope. With supportScope 13, a scope
        // of 5 passes and 6 fails; a scope of 0 always passes.
        return (supportScope and componentScope) == componentScope
    }

    fun isAicrVersionSatisfied(): Boolean {
        val sharedPref =
            SearchPrefs.getPrefs().sharedPreferences as SharedPreferences
        // A stored version of 0 or less, including the default when the key is absent, gives
        // false. If the package is not found, installedVersion stays -1, which also fails any
        // positive requirement.
        val requiredVersion = sharedPref.getLong("local_rag_aicr_version", 0)
        if (requiredVersion > 0) {
            var installedVersion: Long = -1
            try {
                installedVersion = application.packageManager.getPackageInfo("com.xiaomi.aicr", 0).longVersionCode
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return installedVersion >= requiredVersion
        }
        return false
    }

    /**
     * The checks run in a fixed order and the first decisive one wins: enabled, supported,
     * application set, close count, close cooldown, dialog agreement, setting switch, and then
     * runtime permissions.
     */
    fun needTipCard(): Boolean {
        if (!this.isEnabled()) {
            Logger.i("qsb.NLPManager", "needTipCard 不弹出: 云控关闭")
            return false
        }

        if (supportScope <= 0) {
            Logger.i("qsb.NLPManager", "needTipCard 不弹出: NLP unsupport")
            return false
        }

        if (!::application.isInitialized) {
            Logger.i("qsb.NLPManager", "needTipCard 不弹出: application is null")
            return false
        }

        val guide = SearchPrefs.getNlpGuideInfo()
        val json = SearchPrefs.getPrefs().sharedPreferences as SharedPreferences
        // The stored JSON config is used when present. If parsing throws or yields null,
        // NlpGuideShowConfig(0) is used instead.
        var config = json.getString("ai_search_banner_time", "{\"dayTipAfterClose\":7, \"maxCloseCount\":3}")
        var tipConfig: NlpGuideShowConfig? = try {
            Gson().fromJson(config, NlpGuideShowConfig::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (tipConfig == null) {
            tipConfig = NlpGuideShowConfig(0)
        }

        // Example with the default config: a closeCount of 3 reaches maxCloseCount 3, so the card
        // stays hidden while the count is that high.
        if (guide.closeCount >= tipConfig.maxCloseCount) {
            Logger.i("qsb.NLPManager", "needTipCard 不弹出: 关闭次数超过3次")
            return false
        }

        // With dayTipAfterClose 7, the cooldown is 7 * DAY_IN_MILLIS = 604800000 ms measured from
        // the last close time.
        if (System.currentTimeMillis() - guide.closeTime < tipConfig.dayTipAfterClose * DateUtils.DAY_IN_MILLIS) {
            Logger.i("qsb.NLPManager", "needTipCard 不弹出: 距离上次关闭时间小于" + tipConfig.dayTipAfterClose + "天")
            return false
        }

        // Shows the card when the permission dialog was not agreed and the setting switch reads 1
        // (off). Because the stored default is true, this branch is skipped when the key is
        // absent.
        if (!json.getBoolean("nlp_permission_dialog_agree", true) && getSettingSwitch() == 1) {
            Logger.i("qsb.NLPManager", "needTipCard 弹出: 全搜权限弹窗未同意")
            return true
        }

        // A known switch state of 1 or 2 hides the card, and only state 0 falls through to the
        // runtime permission checks. checkSelfPermission returns 0 for granted, so a nonzero
        // result below means READ_SMS is missing.
        if (getSettingSwitch() != 0) {
            Logger.i("qsb.NLPManager", "needTipCard 不弹出: 设置中有全搜权限开关版本")
            return false
        } else if (ContextCompat.checkSelfPermission(application, "android.permission.READ_SMS")
            != 0
        ) {
            Logger.i("qsb.NLPManager", "needTipCard 弹出: 全搜无短信权限")
            return true
        } else if (!hasPermission(application, "android.permission.READ_MEDIA_IMAGES")
            || !hasPermission(application, "android.permission.READ_MEDIA_VIDEO")
        ) {
            Logger.i("qsb.NLPManager", "needTipCard 弹出: 全搜无图片读取权限")
            return true
        } else if (hasFullPermission()) {
            Logger.i("qsb.NLPManager", "needTipCard 不弹出:权限已经全部授予")
            return false
        } else {
            Logger.i("qsb.NLPManager", "needTipCard 弹出")
            return true
        }
    }

    fun enableSettingSwitch() {
        val hostContext: Context = AppContext.context
        val callingPkg = hostContext.packageName
        // The host package is passed as the call argument, with switch_state set to true. Any
        // exception from the call is swallowed.
        val extras = Bundle()
        extras.putBoolean("switch_state", true)
        try {
            hostContext.contentResolver.call(
                CapabilityProvider.CONTENT_URI,
                "set_setting_switch",
                callingPkg,
                extras
            )
        } catch (e: Exception) {
        }
        // The cache is set to on even if the provider call threw, so getSettingSwitch will
        // report 2 without asking the provider again.
        settingSwitch = 2
    }

    fun enableGallerySearch() {
        // Switches are written only when isEnabled passes, but the LoadTask is queued whenever
        // application is set, whatever isEnabled returned.
        if (this.isEnabled()) {
            SearchPrefs
                .setComponentSwitch("com.miui.gallery/.search.SearchActivity", true)
            SearchPrefs.setCorpusSwitch(
                "com.miui.gallery/.search.SearchActivity",
                true
            )
        }
        if (!::application.isInitialized) {
            return
        }
        ThreadPools.cpuExecutor.execute(LoadTask(this, 0))
    }

    fun enableMms() {
        // Follows the same pattern as enableGallerySearch, but is keyed by the plain package
        // string and uses LoadTask argument 5.
        if (isEnabled()) {
            SearchPrefs.setComponentSwitch(
                "com.android.mms",
                true
            )
            SearchPrefs.setCorpusSwitch("com.android.mms", true)
        }
        if (!::application.isInitialized) {
            return
        }
        ThreadPools.cpuExecutor.execute(LoadTask(this, 5))
    }

    /**
     * Each of the five built-in keys is also in notIniPkgSet, so with those entries the result is
     * the OR of the bits of every component whose package HideAppsHelper does not report as
     * hidden. Example: with only notes hidden, the result is 31 - 2 = 29.
     */
    fun createInitScope(): Int {
        val initSuccessApps = StringBuffer()
        var initScope = 0
        val notIniPkgSet: Set<String> =
            setOf(
                "com.miui.gallery/.search.SearchActivity",
                "com.android.soundrecorder/.RecordPreviewActivity",
                "com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity",
                "com.miui.notes/.ui.NotesListActivity",
                "com.android.mms/.ui.MmsTabActivity"
            )
        for (componentEntry in componentScopes.entries) {
            // An unparseable key gives null, and null is then passed as the package to the hidden
            // check.
            val packageName = ComponentName.unflattenFromString(componentEntry.key)
            if (notIniPkgSet.contains(componentEntry.key)) {
                val isHiddenApp = HideAppsHelper.isAppHidden(
                    application, if (packageName != null) packageName.packageName else null
                )
                if (isHiddenApp) {
                    continue
                }
                initSuccessApps.append(componentEntry.key)
                initSuccessApps.append(" ")
                initScope = initScope or componentEntry.value
            }
        }
        Logger.i("qsb.NLPManager", "NLP createInitScope: $initSuccessApps,scope = $initScope")
        return initScope
    }

    fun getSettingSwitch(): Int {
        // The value is queried once from the provider and then cached. A null response, a response
        // without switch_state, or a thrown exception all cache 0, and later calls return the
        // cache without asking again. Only enableSettingSwitch changes it afterwards.
        if (settingSwitch == -1) {

            val hostContext = AppContext.context.applicationContext
            val callingPkg = AppContext.context.packageName
            val extras = Bundle()
            var newValue = 0
            try {
                val response = hostContext.contentResolver.call(
                    CapabilityProvider.CONTENT_URI,
                    "get_setting_switch",
                    callingPkg,
                    extras
                )
                if (response == null || response.containsKey("switch_state")) {
                    if (response != null) {
                        // A switch_state of true maps to 2 (on), and false maps to 1 (off).
                        newValue = if (response.getBoolean("switch_state", false)) 2 else 1
                    }
                }
            } catch (e: Exception) {
            }
            settingSwitch = newValue
        }
        Logger.i("qsb.NLPManager", "mSettingSwitch = $settingSwitch")
        return settingSwitch
    }

    /** [getSettingSwitch], under the name the gallery entry check calls: 0 unknown, 1 off, 2 on. */
    fun setOriginalFeatureSwitch(): Int = getSettingSwitch()

    /** 1 once init has connected the NLP service, else 0 (then SMS is searched locally, behind READ_SMS). */
    fun getInitStatus(): Int = if (initialized.get()) 1 else 0

    /**
     * Returns the raw capability mask on every path past the init checks. A result of 0 or less,
     * or skipGrantedState, takes the request path; otherwise scopeState gets the OR of the bits of
     * the components that lie fully inside the result.
     */
    fun checkPermission(
        checkScope: Int,
        needRequest: Boolean,
        skipGrantedState: Boolean,
        isRecursiveCall: Boolean
    ): Int {
        if (!this.initialized.get()) {
            Logger.i("qsb.NLPManager", "checkPermission failed, not init")
            return 0
        }
        if (!::application.isInitialized) {
            return 0
        }
        val mContext: Context = application
        val checkResult = checkPermission2(mContext, checkScope, mContext.packageName)
        val old = scopeState
        if (checkResult <= 0 || skipGrantedState) {
            Logger.i("qsb.NLPManager", "NLP is not permission,checkCode  = $checkScope")
            if (needRequest) {
                val currentRequestCode = this.pendingRequestCode
                // A non-recursive call is turned away while another request code is pending. A
                // recursive call skips that guard and leaves the pending code unchanged.
                if (!isRecursiveCall && currentRequestCode.get() != -1) {
                    Logger.w("qsb.NLPManager","requestPermissionCode is doing")
                } else if (::application.isInitialized) {
                    Logger.w("qsb.NLPManager","start to requestPermission,requestCode = $checkScope")
                    if (!isRecursiveCall) {
                        currentRequestCode.getAndSet(checkScope)
                    }
                    val requestContext: Context = application
                    val callingPkg = requestContext.packageName
                    val extras = Bundle()
                    extras.putInt("Capability", 5000)
                    extras.putInt("scope", checkScope)
                    try {
                        val response = requestContext.contentResolver.call(
                            CapabilityProvider.CONTENT_URI,
                            "request_permission",
                            callingPkg,
                            extras
                        )
                        response?.getInt("Status", -1002)
                    } catch (e: Exception) {
                        Logger.e("qsb.NLPManager", "requestPermission() ", e)
                    }
                    // permissionRequested is set for every scope except 2 and 16, which in
                    // componentScopes are notes and recorder.
                    if (checkScope != 2 && checkScope != 16) {
                        permissionRequested = true
                    }
                }
            }
            // Posted whether or not a request was made, so observers see -1 on every path that
            // lacks the granted state.
            old.postValue(-1)
            return checkResult
        }
        Logger.i("qsb.NLPManager", "permissionScope = $checkResult")
        var grantedScope = 0
        for (stringScope in componentScopes.entries) {
            // A component is counted only when its own bits are all inside checkResult.
            // For example, checkResult 1 matches gallery alone, and checkResult 3 matches gallery
            // and notes, which gives grantedScope 3.
            if ((stringScope.value and checkResult) == stringScope.value) {
                Logger.i("qsb.NLPManager", stringScope.key+ "获得授权,可以进行NLP搜索")
                grantedScope = stringScope.value or grantedScope
            }
        }
        // -1, rather than 0, signals that no component is fully granted.
        if (grantedScope == 0) {
            old.postValue(-1)
        } else {
            old.postValue(grantedScope)
        }
        return checkResult
    }

    /**
     * Called by init with supportScope. checkPermission never requests permission here, and it is
     * its positive mask, not the full scope, that gets preloaded. As a side effect, scopeState is
     * posted.
     */
    fun preloadScope(scope: Int) {
        if (!this.initialized.get()) {
            return
        }
        if (!::application.isInitialized) {
            return
        }
        if (scope <= 0) {
            Logger.w("qsb.NLPManager","mSupportScope is 0")
            return
        }
        val checkCode = checkPermission(scope, false, false, false)
        if (checkCode > 0) {
            Logger.w("qsb.NLPManager","开始进行预加载 checkCode = $checkCode")
            val preloadCode = initCapability2(application, checkCode, application.packageName)
            // initCapability2 returning the same mask means everything was preloaded. A smaller
            // positive value means only some was, and 0 or less means none.
            if (preloadCode == checkCode) {
                Logger.w("qsb.NLPManager","全部预加载成功 preloadCode = $preloadCode")
            } else if (preloadCode > 0) {
                Logger.w("qsb.NLPManager","部分预加载成功 preloadCode = $preloadCode")
            } else {
                Logger.w("qsb.NLPManager","预加载全部失败 preloadCode = $preloadCode")
            }
            return
        }
        Logger.w("qsb.NLPManager","不需要预加载,没有权限 = $checkCode")
    }

    /**
     * Returns (isRAG, results). Every early exit and every failure gives (false, empty list). seed
     * is sent to the provider as results_size.
     */
    fun query2(seed: Int, componentScope: Int, query: String): Pair<Boolean, List<*>> {
        if (!this.initialized.get()) {
            return Pair(
                false,
                Collections.emptyList<Any>()
            )
        }
        if (!::application.isInitialized) {
            return Pair(
                false,
                Collections.emptyList<Any>()
            )
        } else if (query.isEmpty()) {
            Logger.w("qsb.NLPManager","query is null")
            return Pair(
                false,
                Collections.emptyList<Any>()
            )
        } else if (componentScopes.isEmpty()) {
            Logger.w("qsb.NLPManager","availableList is null")
            return Pair(
                false,
                Collections.emptyList<Any>()
            )
        } else {
            // Reports exposure for each source whose bit lies inside componentScope. Example: a
            // componentScope of 9 (8|1) reports FILE and then GALLERY, in scopeEntries order.
            for (entry in scopeEntries) {
                val itemComponentScope = entry.first
                val item = entry.second
                if ((componentScope and itemComponentScope) == itemComponentScope) {
                    val sourceId = SearchSourceFen.sourceId
                    app.exposure.ExposureReporter.reportCard(item.reportName, "", query)
                }
            }
            val queryContext: Context = application
            val callingPkg = queryContext.packageName
            val extraParams = arrayOf<String>()
            val extras = Bundle()
            extras.putString("body", query)
            extras.putInt("scope", componentScope)
            // The provider receives the query body, the scope mask, a 700 ms timeout, empty extra
            // params and the requested result count.
            extras.putInt("timeout", 700)
            extras.putStringArray("extra_params", extraParams)
            extras.putInt("results_size", seed)
            // A thrown call is logged and treated the same as a null response.
            val response = try {
                queryContext.contentResolver.call(CapabilityProvider.CONTENT_URI, "query", callingPkg, extras)
            } catch (e: Exception) {
                Logger.e("qsb.NLPManager", "query() ", e)
                null
            }
            // A null response, or a Status below 0, falls through to the error return below. A
            // missing Status counts as negative.
            if (response != null && response.getInt("Status", -1002) >= 0) {
                try {
                    val task = response.getString("Task")
                    val resultStr = response.getString("results")
                    Log.i(
                        "qsb.NLPManager",
                        "task is " + task + ", queryAll: query str is " + query + ", result str is: " + resultStr
                    )
                    // isRAG is true only for that exact task string. A failure in JSONArray or in
                    // parseNlpResults ends in (false, empty list).
                    val isRAG = TextUtils.equals(
                        "retrival_and_generation",
                        task
                    )
                    val results2 = parseNlpResults(
                        JSONArray(resultStr),
                        query,
                        seenResults,
                        isRAG
                    )
                    return Pair(isRAG, results2)
                } catch (e: Exception) {
                    Logger.e("qsb.NLPManager", "getJsonArray Failed", e)
                    return Pair(
                        false,
                        Collections.emptyList<Any>()
                    )
                }
            }
            Logger.w("qsb.NLPManager", "query error: code = " + response?.getInt("Status", -1002))
            return Pair(false, Collections.emptyList<Any>())
        }
    }

    /** The sources that passed every check of the last AI search; the search rebuilds it. */
    val activeSources = LinkedHashSet<String>()

    /** [componentScopes]: each source component and its scope bit. */
    val sourceScopes: ConcurrentHashMap<String, Int>
        get() = componentScopes

    /** Whether NLP search may be used at all ([isEnabled]). */
    fun isAllowUserNLP(): Boolean = isEnabled()

    /** [query2] for the global search's AI pass, its results as the containers they are. */
    fun performUniversalSearch(seed: Int, componentScope: Int, query: String?): Pair<Boolean, List<FinderContainer>> =
        query2(seed, componentScope, query ?: "").let { Pair(it.first, it.second.filterIsInstance<FinderContainer>()) }

    /** [query2]'s answer: whether the task was retrieval and generation, and the results. */
    class QueryResult(@JvmField val isRag: Boolean, @JvmField val result: List<*>)

    /** [query2], for the AI file (scope 8) and gallery (scope 1) searches. */
    fun query(seed: Int, componentScope: Int, query: String): QueryResult =
        query2(seed, componentScope, query).let { QueryResult(it.first, it.second) }

    /**
     * instance is the manager that every static helper here uses. permissionRequested is a single
     * flag shared by every caller.
     */
    companion object {
        @JvmField
        val instance = NlpManager()

        /** Whether the source component's switch and corpus are on ([isAppSupported]). */
        fun isEnabledNLP(component: String): Boolean = isAppSupported(component)

        /** Same as [isAppSupported]. */
        fun isSupported(pkgName: String): Boolean = isAppSupported(pkgName)

        /** The tip card check of the shared instance, as the search container calls it. */
        fun needTipCard(): Boolean = instance.needTipCard()
        /**
         * Set by checkPermission's request path for scopes other than 2 and 16, and not reset
         * anywhere in this class.
         */
        var permissionRequested = false

        fun isAppSupported(pkgName: String): Boolean {
            // Normalizes the key the same way updateSupportState does, then requires both the
            // component switch and its corpus to be on. It does not consult init state or
            // supportScope.
            val componentKey = CapabilityProvider.normalizePackage(pkgName)
            return SearchPrefs.isComponentSwitchOn(
                componentKey
            ) && SearchPrefs.isComponentCorpusEnabled(componentKey)
        }
    }
}
