/*
 * Caches process-wide device facts (locale, MIUI detection, market name, headset state,
 * advertising ID) in companion fields and provides static argument checks, fade animations,
 * logging and search helpers. The locale fields are filled lazily: getLanguage2 and getRegion call
 * initLocale while localeInitialized is false. The advertising ID flows through initGaid, which
 * either loads the saved value from the finder's SharedPreferences or schedules a background
 * refresh, and through setGaid, which stores the value and its timestamp. getGaid returns the
 * anonymous ID unless personalized ads are on, and also falls back to it while no advertising ID
 * is stored.
 */
package app.config2

import app.dispatch2.GaidCallback
import app.cache.base.SearchEvent
import app.dispatch.DispatchRunnable
import app.finder5.AppFinder
import app.finder5.FinderHolder
import app.search.config2.SearchPrefs
import app.util.AnonymousIdProvider
import nlp.guide.LocalRagResult
import logging.Logger
import app.theme.ThemeUtils
import okhttp3.internal.concurrent.Task
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner
import android.animation.ObjectAnimator
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale
import java.util.Objects
import java.util.Properties
import kotlin.math.min

/**
 * The companion state is process-wide and shared by every subclass.
 */
abstract class CommonUtils () {
    /**
     * Every field is public and mutable. Only getMarketName is synchronized and only
     * localeInitialized is volatile, so the other fields are read and written without locking.
     */
    companion object {
        /**
         * Three states: -1 means not yet computed, 1 means MIUI and 0 means not MIUI. Only isMiui
         * assigns it, and once it is set to 0 or 1 the result is reused.
         */
        @JvmField
        var miuiState: Int = -1

        /**
         * An empty or null value means the name is not yet known, so getMarketName queries the
         * system properties again on its next call.
         */
        @JvmField
        var marketName: String? = ""

        /**
         * Stays null until updateHeadsetState runs off the main thread. It is false both when
         * nothing is connected and when the audio query throws.
         */
        @JvmField
        var headsetConnected: Boolean? = null

        /**
         * An empty string means no advertising ID is available. setGaid and initGaid assign it.
         */
        @JvmField
        var gaid: String? = ""

        /**
         * When true, initGaid may schedule a background refresh instead of loading the saved ID.
         */
        @JvmField
        var gaidEnabled = false

        /**
         * When false, getGaid returns the anonymous ID without reading or initializing gaid.
         */
        @JvmField
        var isPersonalizedAdEnabled = false

        @JvmField
        var locale: Locale? = null

        @JvmField
        var language: String? = null

        @JvmField
        var country: String? = null

        @JvmField
        var region: String? = null

        /**
         * It is written last in initLocale, so a thread that reads true through this volatile
         * field also sees the locale fields assigned before it.
         */
        @Volatile
        @JvmField
        var localeInitialized = false

        //初始化 Locale 相关逻辑
        @JvmStatic
        fun initLocale() {
            // 获取当前系统的语言地区
            locale = Locale.getDefault()
            // 获取语言信息
            language = locale?.language
            // 获取地区信息
            country = locale?.country
            // 获取属性
            region = SystemUtil.getSystemProperty("ro.miui.region", "")
            // Both a null and an empty property fall back to the locale country. For example, an
            // unset property with a default locale of en_US gives region "US".
            if (TextUtils.isEmpty(region)) {
                region = country
            }

            // 拼接成 language_country 的形式
            var key = "$language"
            if (language?.isNotEmpty() == true && country?.isNotEmpty() == true) {
                key += "_$country"
            }

            localeInitialized = true
        }

        @JvmStatic
        fun isLocalLogcatEnabled(): Boolean {
            // True only when this tag's log level has been lowered to VERBOSE, for example through
            // a log.tag system property. The default level is INFO, so it is otherwise false.
            return Log.isLoggable("LOCAL_LOGCAT_ENABLE", Log.VERBOSE)
        }

        @JvmStatic
        fun isMiui(context: Context?): Boolean {
            // A cached answer skips both the build.prop read and the package lookup.
            if (miuiState != -1) {
                return miuiState == 1
            }

            // build.prop is read only on this manufacturer. Any one of the three properties being
            // present is enough to return true.
            if (Build.MANUFACTURER == "Xiaomi") {
                try {
                    val prop = Properties()
                    FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { fis ->
                        prop.load(fis)
                        if (prop.getProperty("ro.miui.ui.version.code", null) != null ||
                            prop.getProperty("ro.miui.ui.version.name", null) != null ||
                            prop.getProperty("ro.miui.internal.storage", null) != null
                        ) {
                            miuiState = 1
                            return true
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            val ret: Boolean
            // With a null context the result is false and is cached as 0, so later calls that do
            // pass a context still return false.
            if (context != null) {
                val packageManager = context.packageManager
                var preInstalledSysPkg: PackageInfo? = null
                try {
                    preInstalledSysPkg =
                        packageManager.getPackageInfo(
                            "com.miui.cloudservice",
                            0
                        )
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                ret = (preInstalledSysPkg != null &&
                        (preInstalledSysPkg.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) != 0)
            } else {
                ret = false
            }

            miuiState = if (ret) 1 else 0
            return miuiState == 1
        }

        @JvmStatic
        fun isTablet(): Boolean {
            // Rounds the smallest screen side, in dp, to the nearest integer. For example,
            // 1600x2560 at density 2.0 gives 800 dp, a tablet; 1080x2400 at 2.75 gives 392.7,
            // rounded to 393, not a tablet.
            val dm = Resources.getSystem().displayMetrics
            val smallestWidth = min(dm.widthPixels, dm.heightPixels)
            val density = smallestWidth / dm.density
            return (density + 0.5f).toInt() >= 600
        }

        @JvmStatic
        fun trackSearchPageClick(type: Int) {
            // The first two preference values go into params unchanged, while the two searchbox
            // locations are converted to strings through putParam.
            val event = SearchEvent("s_search_page_click")
            event.params["type"] = type
            event.params["tiktok_word_style"] = SearchPrefs.getTiktokWordStyle()
            event.params["tiktok_user_config"] = SearchPrefs.getTiktokUserConfig()
            event.putParam("searchbox_location", SearchPrefs.getSearchboxLocation().toString())
            event.putParam("real_searchbox_location", SearchPrefs.getRealSearchboxLocation().toString())
            event.report()
        }

        @JvmStatic
        fun requireNonNull(obj: Any?, message: String?) {
            // Throws IllegalArgumentException rather than NullPointerException, unlike
            // checkNotNull.
            if (obj == null) {
                throw IllegalArgumentException(message)
            }
        }

        @JvmStatic
        fun setGaid(newGaid: String?) {
            // The in-memory value is replaced even with null or an empty string, but only a
            // non-empty ID is saved to preferences.
            gaid = newGaid

            if (!TextUtils.isEmpty(newGaid)) {
                val initialized = AppFinder.initialized
                val finder = FinderHolder.instance
                val prefsHolder = finder.dataStore
                val currentTimeMillis = System.currentTimeMillis()
                // This timestamp is what initGaid compares against to decide on a refresh. Both
                // writes use apply, so they reach disk asynchronously.
                val timePrefs = finder.dataStore?.delegate as SharedPreferences?
                if (timePrefs != null) {
                    timePrefs.edit().putLong("pref_last_update_gaid_time", currentTimeMillis).apply()
                }
                val gaidPrefs = finder.dataStore?.delegate as SharedPreferences?
                if (gaidPrefs != null) {
                    gaidPrefs.edit().putString("pref_saved_gaid", newGaid).apply()
                }
            }
        }

        @JvmStatic
        fun fadeInView(view: View) {
            // Fades from fully transparent up to 0.6 on a dark theme or 0.3 on a light one.
            // fadeOutView reverses this from the same level over 350 ms.
            val targetAlpha = if (ThemeUtils.isDark(view.context)) 0.6f else 0.3f
            val animator = ObjectAnimator.ofFloat(view, "alpha", 0f, targetAlpha)
            animator.interpolator = DecelerateInterpolator(1.5f)
            animator.duration = 300L
            animator.start()
        }


        @JvmStatic
        fun logMessage(
            task: Task,
            queue: TaskQueue,
            message: String
        ) {
            // Left-aligns the message in 22 columns so the task names line up. The line is logged
            // at FINE and appears only if the logger's level allows it.
            val formattedState = String.format("%-22s", message)
            // TaskQueue.toString() is its name (the name property is internal to OkHttp).
            TaskRunner.logger.fine(
                queue.toString() + " " + formattedState + ": " + task.name
            )
        }

        @JvmStatic
        fun checkArgument(errorMessage: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(errorMessage.toString())
            }
        }

        @JvmStatic
        fun checkArgument(expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun checkInRange(parameterName: String, value: Int, start: Int, end: Int) {
            if (value < start) {
                throw IllegalArgumentException(
                    String.format(
                        Locale.US,
                        "%s is out of range of [%d, %d] (too low)", parameterName, start, end
                    )
                )
            } else if (value > end) {
                throw IllegalArgumentException(
                    String.format(
                        Locale.US,
                        "%s is out of range of [%d, %d] (too high)", parameterName, start, end
                    )
                )
            }
        }

        @JvmStatic
        fun checkNonNegative(length: Int) {
            if (length < 0) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun checkNotNull(arg: Any?, errorMessage: String?) {
            // A null message becomes the text "null".
            if (arg == null) {
                throw NullPointerException(errorMessage.toString())
            }
        }

        @JvmStatic
        fun checkAppOpPermission(context: Context, manifestPermission: String): Int {
            val pid = android.os.Process.myPid()
            val uid = android.os.Process.myUid()
            var packageName: String? = context.packageName
            val permissionResult = context.checkPermission(manifestPermission, pid, uid)
            if (permissionResult == PackageManager.PERMISSION_DENIED) {
                return PackageManager.PERMISSION_DENIED
            }

            val operation = AppOpsManager.permissionToOp(manifestPermission)
            if (operation != null) {
                // Only reached when context.packageName is null. The first package registered for
                // the uid is used instead, and an empty list means denied.
                if (packageName == null) {
                    val packagesForUid = context.packageManager.getPackagesForUid(uid)
                    if (packagesForUid == null || packagesForUid.size <= 0) {
                        return PackageManager.PERMISSION_DENIED
                    }
                    packageName = packagesForUid[0]
                }

                val appOpsManager: AppOpsManager?
                val fixedAppOpMode: Int
                // uid is always myUid, so the branch is chosen by the package comparison alone.
                // The else branch runs only when the name came from getPackagesForUid.
                if ((android.os.Process.myUid() == uid) &&
                    java.util.Objects.equals(context.packageName, packageName)) {
                    appOpsManager = context.getSystemService(AppOpsManager::class.java)
                    // A missing AppOpsManager counts as MODE_IGNORED, which leads to -2.
                    val mode = if (appOpsManager == null) AppOpsManager.MODE_IGNORED else appOpsManager.checkOpNoThrow(operation, Binder.getCallingUid(), packageName)
                    // Both checks must allow: first for the Binder calling uid, then for this uid
                    // with opPackageName.
                    fixedAppOpMode = if (mode == AppOpsManager.MODE_ALLOWED) {
                        if (appOpsManager == null) AppOpsManager.MODE_IGNORED else appOpsManager.checkOpNoThrow(operation, uid, context.opPackageName)
                    } else mode
                } else {
                    appOpsManager = context.getSystemService(AppOpsManager::class.java)
                    fixedAppOpMode = appOpsManager!!.noteProxyOpNoThrow(operation, packageName)
                }
                // -2 表示权限被 AppOps 拒绝
                return if (fixedAppOpMode == AppOpsManager.MODE_ALLOWED) {
                    PackageManager.PERMISSION_GRANTED
                } else {
                    -2
                }
            }

            return PackageManager.PERMISSION_GRANTED
        }

        @JvmStatic
        fun checkState(errorMessage: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalStateException(errorMessage)
            }
        }

        @JvmStatic
        fun buildSearchItem(
            query: String?,
            type: Int,
            id: String,
            text1: String?,
            text2: String?,
            source: String?,
            icon1: String?,
            action: String?,
            updateTime: Long,
            description: String?,
            extra: String?,
            category: String?,
            duration: Long,
            position: Int,
            packageName: String?,
            intentUri: String?,
            label: String?,
            componentName: ComponentName?,
            url: String?
        ): LocalRagResult {
            // Copies the arguments into result fields of different names, for example source to
            // subText, description to dataUri, position to iconRes, intentUri to mimeType and
            // label to address. Unmapped text fields are set to "" and numeric ones to zero.
            val carouselItem = LocalRagResult()
            // A non-numeric id throws NumberFormatException.
            carouselItem.id = id.toLong()
            carouselItem.resultType = type
            carouselItem.text1 = text1
            carouselItem.text2 = text2
            carouselItem.text2URL = ""
            carouselItem.icon1 = icon1
            carouselItem.icon2 = ""
            carouselItem.action = action
            carouselItem.data = ""
            carouselItem.dataId = ""
            carouselItem.extra = extra
            carouselItem.query = query
            carouselItem.shortcut = ""
            carouselItem.spinner = ""
            carouselItem.cardImage = ""
            carouselItem.rentalPrice = ""
            carouselItem.purchasePrice = ""
            carouselItem.duration = duration
            carouselItem.isLive = false
            carouselItem.videoHeight = 0
            carouselItem.videoWidth = 0
            carouselItem.productionYear = 0
            carouselItem.ratingScore = 0F
            carouselItem.channelConfig = ""
            carouselItem.timestamp = updateTime
            carouselItem.subText = source
            // For example, "0.75" gives 0.75, while null or "abc" gives 0.0.
            carouselItem.score = category?.toDoubleOrNull() ?: 0.0
            carouselItem.dataUri = description
            carouselItem.iconRes = position
            carouselItem.packageName = packageName
            carouselItem.mimeType = intentUri
            carouselItem.address = label
            carouselItem.component = componentName
            carouselItem.link = url
            return carouselItem
        }

        @JvmStatic
        fun fadeOutView(view: View) {
            val startAlpha = if (ThemeUtils.isDark(view.context)) 0.6f else 0.3f
            val animator = ObjectAnimator.ofFloat(view, "alpha", startAlpha, 0f)
            animator.interpolator = DecelerateInterpolator(1.5f)
            animator.duration = 350
            animator.start()
        }

        @JvmStatic
        fun equal(o1: Any?, o2: Any?): Boolean {
            // Identity is checked first, so two nulls are equal. Otherwise o1 must be non-null and
            // equal to o2.
            return o1 === o2 || (o1 != null && o1 == o2)
        }

        @JvmStatic
        fun formatDuration(ns: Long): String {
            return String.format(
                "%6s",
                if (ns <= -999500000L) {
                    "${(ns - 500000000) / 1000000000} s "
                } else if (ns <= -999500L) {
                    "${(ns - 500000) / 1000000} ms"
                } else if (ns <= 0L) {
                    "${(ns - 500) / 1000} \u00B5s"
                } else if (ns < 999500L) {
                    "${(ns + 500) / 1000} \u00B5s"
                } else if (ns < 999500000L) {
                    "${(ns + 500000) / 1000000} ms"
                } else {
                    "${(ns + 500000000) / 1000000000} s "
                }
            )
        }


        @Synchronized
        @JvmStatic
        fun getMarketName(): String? { // 读取 system property
            // The whole method is synchronized, so concurrent callers do not query the properties
            // twice.
            if (TextUtils.isEmpty(marketName)) {
                try {
                    // SystemProperties.get is static, so the class object passed as the receiver
                    // is ignored by invoke.
                    val system = Class.forName("android.os.SystemProperties")
                    val hiddenMethod =
                        system.getDeclaredMethod("get", String::class.java, String::class.java)
                    marketName = hiddenMethod.invoke(system, "ro.product.marketname", "") as String?
                    if (TextUtils.isEmpty(marketName)) {
                        // Falls back to the model name when the market name property is empty.
                        marketName = hiddenMethod.invoke(system, "ro.product.model", "") as String?
                    }
                } catch (e: ReflectiveOperationException) {
                    // On failure the field is left unchanged, so the method may return an empty or
                    // null value and retries on the next call.
                    e.printStackTrace()
                }
            }

            return marketName
        }

        /**
         * 更新耳机（蓝牙或有线）是否连接
         */
        @JvmStatic
        fun updateHeadsetState(context: Context) {
            // On the main thread it returns without updating, so the previous value is kept; it is
            // null if the method has never completed.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return
            }

            headsetConnected = try {
                val am: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // On API 31 and above, checks whether any output device is A2DP. Older releases
                // use the A2DP and SCO flags instead. A wired headset counts in both cases.
                val isBluetoothConnected = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val adi: Array<AudioDeviceInfo> = am.getDevices(
                        AudioManager.GET_DEVICES_OUTPUTS
                    )
                    adi.any { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }
                } else {
                    am.isBluetoothA2dpOn || am.isBluetoothScoOn
                }
                isBluetoothConnected || am.isWiredHeadsetOn
            } catch (e: Exception) {
                false
            }
        }

        @JvmStatic
        fun getLanguage2(): String? {
            if (!localeInitialized) {
                initLocale()
            }
            return language
        }

        @JvmStatic
        fun getAppFinderLogLevel(): Int {
            // VERBOSE is tested first because a tag at VERBOSE is also loggable at DEBUG. This
            // gives 1 for VERBOSE, 2 for DEBUG only, and -1 otherwise.
            return when {
                Log.isLoggable("APPFINDER_SWITCH", Log.VERBOSE) -> 1
                Log.isLoggable("APPFINDER_SWITCH", Log.DEBUG) -> 2
                else -> -1
            }
        }

        @JvmStatic
        fun getOsVersionName(): String? {
            // Returns an empty value when neither property is set.
            var versionName: String? = SystemUtil.getSystemProperty("ro.mi.os.version.name", "")
            if (TextUtils.isEmpty(versionName)) {
                versionName = SystemUtil.getSystemProperty("ro.miui.ui.version.name", "")
            }
            return versionName
        }

        /**
         * 返回 GAID，不可用时返回匿名 ID
         */
        @JvmStatic
        fun getGaid(): String? {
            if (!isPersonalizedAdEnabled) {
                return AnonymousIdProvider.INSTANCE.getAnonymousId()
            } else {
                if (!TextUtils.isEmpty(gaid)) {
                    return gaid
                }
                // 初始化 GAID
                val callback = GaidCallback(1)
                // initGaid may only schedule a background refresh and return, leaving gaid empty.
                // In that case this call returns the anonymous ID.
                if (TextUtils.isEmpty(gaid)) {
                    initGaid(callback)
                }
                return if (!TextUtils.isEmpty(gaid)) gaid else AnonymousIdProvider.INSTANCE.getAnonymousId()
            }
        }

        @JvmStatic
        fun getRegion(): String? {
            if (!localeInitialized) {
                initLocale()
            }
            return region
        }

        @JvmStatic
        fun initGaid(callback: GaidCallback?) {
            // When disabled, or when the last update is recent, the saved ID is loaded
            // synchronously below. If no timestamp was ever stored it reads as 0, so a refresh is
            // always scheduled.
            if (gaidEnabled) {
                val currentTimeMillis = System.currentTimeMillis()
                val initialized = AppFinder.initialized
                val finder = FinderHolder.instance
                val prefs = finder.dataStore?.delegate as SharedPreferences?
                val lastUpdateTime = if (prefs != null) prefs.getLong("pref_last_update_gaid_time", 0L) else 0L
                // 距上次更新超过 7 天时异步重新获取
                if (Math.abs(currentTimeMillis - lastUpdateTime) >= 604800000L) {
                    val executorProvider = finder.executorProvider
                    // Without an executor, the method still returns here, so gaid is not loaded
                    // from the cache either.
                    if (executorProvider != null && executorProvider.backgroundExecutor != null) {
                        executorProvider.backgroundExecutor.execute(DispatchRunnable(callback, 6))
                    }
                    return
                }
            }
            val initialized = AppFinder.initialized
            val prefs = FinderHolder.instance.dataStore?.delegate as SharedPreferences?
            gaid = if (prefs != null) prefs.getString("pref_saved_gaid", "") else ""
            Logger.i("IDHelper", "Gaid init cache success! " + gaid)
        }
    }

}
