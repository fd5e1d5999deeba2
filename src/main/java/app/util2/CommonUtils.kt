/*
 * Gathers process-wide helpers: main-thread checks and posting, package and system-property
 * lookups, drawable loading with a themed path and a plain fallback, parsing of image maps into
 * icon objects, sRGB color blending, a shared class loader lookup, file reading and deletion, and
 * logging of shown search results. Several lookups cache their first usable answer in a public
 * JvmField. Later calls return that field without checking again, and any caller may overwrite it.
 * Each report method builds one ResultContentShowEvent per reported item with the same core keys
 * and hands it to SuggestionLoader.updateOnMainThread. getDrawableSafely tries getThemedDrawable
 * first and drops back to plain resource loading.
 */
package app.util2

import app.cache.base.InstallationIds
import app.cache.base.ResultContentShowEvent
import result.ActionEntry
import model.AppFinderContainer
import app.finder.startup.AppContext
import app.tracking.SuggestionLoader
import app.search2.SearchBarController
import model.BodyEntity
import app.thread.PriorityThread
import app.search.util.AppSearchUtils
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.common.bean.ShortcutEntity
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsBean
import com.xiaomi.onetrack.MiscHelpers
import search.result.AppIcon
import search.result.ContactConstants
import search.result.EmptyContact
import search.result.LargeImage
import search.result.ShortcutIcon
import search.result.Url
import androidx.appcompat.view.ContextThemeWrapper
import logging.Logger
import app.image.ImageUtils
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.UserManager
import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.Locale

object CommonUtils {

    /** When the AI answer page last went to state 3 (set by AlteFenStateObserver). */
    @JvmField
    var lastStateChangeTime: Long = 0L

    /**
     * Cached thread whose context class loader getDynamiteClassLoader reads. Once set, it is
     * reused on later calls instead of being searched for again.
     */
    @JvmField
    var dynamiteLoaderThread: Thread? = null

    /**
     * Loader cached by getDynamiteClassLoader. While it stays null, each call looks it up again.
     */
    @JvmField
    var dynamiteClassLoader: ClassLoader? = null



    /**
     * Runs the runnable at once when already on the main thread, so it completes before this
     * returns. Otherwise it is queued on the main looper and runs later.
     */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        if (isMainThread()) {
            runnable.run()
        } else {
            // Handler.post returns false when the main looper cannot accept the message. That
            // result is handed to checkState along with the message.
            app.config2.CommonUtils.checkState("Unable to post to main thread", Handler(Looper.getMainLooper()).post(runnable))
        }
    }

    //　現在のスレッドがメインスレッド？
    @JvmStatic
    fun isMainThread(): Boolean {
        // Compares thread identity with the thread that owns the main looper, so it gives the same
        // answer whatever looper the current thread has.
        return Looper.getMainLooper().thread == Thread.currentThread()
    }




    //　パッケージ「packageName」のインストール状況を確認する
    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        try {
            // getPackageInfo throws when the package is unknown. That case, and every other
            // exception, ends in the catch below, which logs and returns false.
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            //パッケージが存在し、かつ正常にインストールされている場合にはtrueを返す
            return packageInfo != null && packageInfo.applicationInfo != null
        } catch (e: Exception) {
            Logger.warn(
                "CommonUtils",
                "$packageName: CheckPackageInstalled: ${e.localizedMessage}"
            )
            return false
        }
    }

    @JvmStatic
    fun assertMainThread() {
        // Passes the main-thread test to checkState with this message, for callers that must only
        // run on the main thread.
        app.config2.CommonUtils.checkState("Not in application's main thread", isMainThread())
    }

    /**
     * Cache for getRegion. It is volatile so a value written on one thread is seen by others,
     * though two threads may both compute it at first.
     */
    @JvmField
    @Volatile
    var regionCode: String? = null

    @JvmField
    @Volatile
    var cachedValue: String? = null

    @JvmField
    @Volatile
    var cachedExtraValue: String? = null

    @JvmStatic
    fun getRegion(): String? {
        // The system property is tried first. It is queried again on each call while the cache is
        // null or empty.
        if (TextUtils.isEmpty(regionCode)) {
            regionCode = getSystemProperty("ro.miui.region", null)
        }
        if (TextUtils.isEmpty(regionCode)) {
            // When the property gives nothing, the default locale's country is used, for example
            // "IN" for en_IN. Because that value is then cached, later locale changes are not
            // picked up unless it is empty.
            regionCode = Locale.getDefault().country
        }
        return regionCode
    }

    @JvmField
    var currentPackageName: String? = null

    @JvmStatic
    fun getCurrentPackageName(app: Application): String {
        // Only the first Application passed in is read. Later calls return the cached name
        // whatever argument they get.
        if (currentPackageName == null) {
            currentPackageName = app.packageName
            Logger.info("MLOG", "Current PackageName: $currentPackageName")
        }
        return currentPackageName ?: ""
    }

    @JvmField
    var launcherPackage: String? = null

    @JvmStatic
    fun getLauncherPackage(ctx: Context): String? {
        // Two fixed package names are checked in order, and the first one installed wins. If
        // neither is installed, an error is logged and the field stays null, so the next call
        // checks again.
        if (launcherPackage == null) {
            if (isPackageInstalled(ctx, "com.miui.home")) {
                launcherPackage = "com.miui.home"
            } else if (isPackageInstalled(ctx, "com.mi.android.globallauncher")) {
                launcherPackage = "com.mi.android.globallauncher"
            } else {
                Logger.error(
                    "CommonUtils",
                    RuntimeException("Launcher package obtain error!")
                )
            }
        }
        return launcherPackage
    }

    @JvmStatic
    fun getSystemProperty(key: String, defaultValue: String?): String? {
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure
            // (class or method missing, access denied, invocation error) returns defaultValue
            // instead.
            val c =
                Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java, String::class.java)
            // get is a static method, so the receiver passed to invoke is ignored.
            return get.invoke(c, key, defaultValue) as String?
        } catch (e: Exception) {
            return defaultValue
        }
    }

    /**
     * Once cleared after a NoClassDefFoundError, every later getDrawableSafely call skips the
     * themed path and goes straight to plain resource loading.
     */
    @JvmField
    @Volatile
    var themedDrawableEnabled: Boolean = true

    @JvmStatic
    fun getDrawableSafely(
        ctx: Context,
        context: Context,
        resId: Int,
        themeId: @JvmSuppressWildcards Resources.Theme?
    ): Drawable? {
        // The order of attempts is: the themed path through getThemedDrawable, then the fallback
        // at the bottom. An IllegalStateException is rethrown when ctx and context share a
        // package, and otherwise answered with context.getDrawable. A NotFoundException from the
        // themed path is swallowed so the fallback tries again.
        try {
            if (themedDrawableEnabled) {
                return getThemedDrawable(context, resId, themeId)
            }
        } catch (e: NoClassDefFoundError) {
            themedDrawableEnabled = false
        } catch (e: IllegalStateException) {
            return if (ctx.packageName == context.packageName) {
                throw e
            } else {
                context.getDrawable(resId)
            }
        } catch (e: Resources.NotFoundException) {
        }
        // When no theme was passed, the fallback resolves the drawable against context's own
        // theme.
        val theme = themeId ?: context.getTheme()
        return context.getResources().getDrawable(resId, theme)
    }

    @JvmStatic
    fun getThemedDrawable(
        ctx: Context,
        resId: Int,
        themeId: @JvmSuppressWildcards Resources.Theme?
    ): Drawable? {
        // With no theme, ctx is used as is. With a theme, ctx is wrapped so the drawable is
        // inflated with that theme and the configuration of the theme's resources.
        var context = ctx
        if (themeId != null) {
            val contextThemeWrapper = ContextThemeWrapper(ctx, themeId)
            val resources = themeId.getResources()
            // ContextThemeWrapper accepts an override configuration only before its resources are
            // first requested, so this must happen before ImageUtils touches the wrapper.
            contextThemeWrapper.applyOverrideConfiguration(resources.getConfiguration())
            context = contextThemeWrapper
        }
        return ImageUtils.getDrawable(resId, context)
    }

    @JvmStatic
    internal fun parseAppIcon(map: Map<String, @JvmSuppressWildcards Any?>): AppIcon? {
        // Reads the nested "appIcon" map. packageName must be a String and userId a Long (an Int
        // fails the cast). A missing or mistyped required entry throws, while a missing
        // activityClassName stays null.
        val appIconMap = map["appIcon"] as Map<String, Any?>?
        if (appIconMap != null) {
            val packageName = appIconMap["packageName"] as String
            val userId = appIconMap["userId"] as Long
            val activityClassName = appIconMap["activityClassName"] as String?
            return AppIcon(packageName, userId, activityClassName)
        }
        return null
    }

    @JvmStatic
    fun parseShortcutIcon(map: Map<String, @JvmSuppressWildcards Any?>): ShortcutIcon? {
        // Same pattern as parseAppIcon for the "shortcutIcon" map. packageName, userId (Long) and
        // id are all required.
        val shortcutIconMap = map["shortcutIcon"] as Map<String, Any?>?
        if (shortcutIconMap != null) {
            val packageName = shortcutIconMap["packageName"] as String
            val userId = shortcutIconMap["userId"] as Long
            val id = shortcutIconMap["id"] as String
            return ShortcutIcon(userId, packageName, id)
        }
        return null
    }

    /**
     * Builds the icon object from the image map: a non-empty "url" entry first,
     * then "largeUrl", then an app or shortcut icon, else the empty icon.
     */
    @JvmStatic
    fun parseImageMap(imageMap: Map<String, @JvmSuppressWildcards Any?>): ContactConstants {
        // --- Case 1: url ---
        val urlMap = imageMap["url"] as Map<String, Any?>?
        if (urlMap != null) {
            val url = urlMap["url"] as String
            val resultType = urlMap["resultType"] as String

            // The source icon is taken from the outer image map, not from the url map. An app icon
            // wins over a shortcut icon, and it stays null when neither map is present.
            val sourceConfig = parseAppIcon(imageMap) ?: parseShortcutIcon(imageMap)

            val paramsMap = urlMap["params"] as? Map<String, Any?>
            // A params entry that is absent or not a map yields an empty map. Otherwise its
            // entries are copied into a new map.
            val params = if (paramsMap != null) paramsMap.toMap() else emptyMap()

            // An empty url does not return here. The code falls through to try "largeUrl", then
            // the icon maps.
            if (url.isNotEmpty()) return Url(url, resultType, sourceConfig, params)
        }

        // --- Case 2: Handle the large aspect-ratio image ---
        val largeUrlMap = imageMap["largeUrl"] as Map<String, Any?>?
        if (largeUrlMap != null) {
            // The ratio must be stored as a Double. It is narrowed to Float, for example 1.7777
            // becomes about 1.7777f.
            val ratio = largeUrlMap["width_to_height_ratio"] as Double
            val url = largeUrlMap["url"] as String
            val resultType = largeUrlMap["resultType"] as String

            val paramsMap = largeUrlMap["params"] as? Map<String, Any?>
            val params = if (paramsMap != null) paramsMap.toMap() else emptyMap()

            // The wrapped Url carries no source icon, unlike the url case above.
            val internalUrl = Url(url, resultType, null, params)
            return LargeImage(internalUrl, ratio.toFloat())
        }

        // --- Case 3: Fallback to app or shortcut icon ---
        return parseAppIcon(imageMap) ?: parseShortcutIcon(imageMap) ?: EmptyContact.INSTANCE
    }

    @JvmStatic
    fun linearToSrgb(f2: Float): Float {
        // Linear-to-sRGB encoding: a linear segment below the threshold, then a 1/2.4 power curve
        // scaled by 1.055 with 0.055 subtracted. For example, 0.001 maps to 0.01292, and 0.214
        // maps to about 0.5.
        return if (f2 <= 0.0031308f) {
            f2 * 12.92f
        } else {
            (Math.pow(f2.toDouble(), 0.4166666567325592) * 1.0549999475479126 - 0.054999999701976776).toFloat()
        }
    }

    @JvmStatic
    fun srgbToLinear(f2: Float): Float {
        // Inverse of linearToSrgb. For example, 0.5 becomes ((0.5 + 0.055) / 1.055)^2.4, which is
        // about 0.214, while 0.04 stays on the linear segment as 0.04 / 12.92, about 0.0031.
        return if (f2 <= 0.04045f) {
            f2 / 12.92f
        } else {
            Math.pow(((f2 + 0.055f) / 1.055f).toDouble(), 2.4000000953674316).toFloat()
        }
    }





    /**
     * Synchronized on the object, so only one caller searches or creates the loader thread at a
     * time. The result is cached only when non-null.
     */
    @JvmStatic
    @Synchronized
    fun getDynamiteClassLoader(): ClassLoader? {
        if (dynamiteClassLoader == null) {
            var thread = dynamiteLoaderThread
            var loader: ClassLoader? = null
            if (thread == null) {
                // The thread group named "dynamiteLoader" is searched for under the main thread's
                // group and created there if absent. Any code that uses the same group and thread
                // names therefore shares the thread found here.
                val mainLooper = Looper.getMainLooper()
                val mainThreadGroup = mainLooper.thread.threadGroup
                if (mainThreadGroup != null) {
                    synchronized(
                        Void::class.java
                    ) {
                        try {
                            val mainGroup =
                                arrayOfNulls<ThreadGroup>(mainThreadGroup.activeGroupCount())
                            mainThreadGroup.enumerate(mainGroup)
                            var dynamiteLoaderThreadGroup: ThreadGroup? = null
                            for (mainGroupItem in mainGroup) {
                                if ("dynamiteLoader" == mainGroupItem!!.name) {
                                    dynamiteLoaderThreadGroup = mainGroupItem
                                    break
                                }
                            }
                            if (dynamiteLoaderThreadGroup == null) {
                                dynamiteLoaderThreadGroup =
                                    ThreadGroup(mainThreadGroup, "dynamiteLoader")
                            }
                            val dynamiteLoaderGroup =
                                arrayOfNulls<Thread>(dynamiteLoaderThreadGroup.activeCount())
                            dynamiteLoaderThreadGroup.enumerate(dynamiteLoaderGroup)
                            for (t in dynamiteLoaderGroup) {
                                // An existing thread named "GmsDynamite" in that group is reused,
                                // and a new one is started only when none exists.
                                if ("GmsDynamite" == t!!.name) {
                                    thread = t
                                    break
                                }
                            }
                            if (thread == null) {
                                val newThread = PriorityThread(
                                    dynamiteLoaderThreadGroup,
                                    "GmsDynamite"
                                )
                                thread = newThread
                                // A newly started thread has a null context class loader, so the
                                // read below returns null. The cache then stays empty and later
                                // calls read the thread again until some code sets its loader.
                                newThread.contextClassLoader = null
                                newThread.start()
                            }
                        } catch (securityException: SecurityException) {
                            // If enumeration is denied, thread may stay null. The method then
                            // returns null, with dynamiteLoaderThread left unset so the next call
                            // searches again.
                            Log.w(
                                "DynamiteLoaderV2CL",
                                "Failed to enumerate thread/threadgroup " + securityException.message
                            )
                        }
                    }
                }
                // Stores the found or created thread, so dynamiteLoaderThread and thread refer to
                // the same object when it is read below.
                dynamiteLoaderThread = thread
            }
            val lockThread = thread
            if (lockThread != null) {
                synchronized(
                    lockThread
                ) {
                    try {
                        loader = dynamiteLoaderThread!!.contextClassLoader
                    } catch (securityException2: SecurityException) {
                        Log.w(
                            "DynamiteLoaderV2CL",
                            "Failed to get thread context classloader " + securityException2.message
                        )
                    }
                }
            }
            dynamiteClassLoader = loader
        }
        return dynamiteClassLoader
    }


    @JvmStatic
    fun readFileText(file: File?): String? {
        // Returns null rather than throwing for a null, missing, non-regular or unreadable file.
        // Errors raised while opening or reading still propagate, and use closes the reader either
        // way.
        if (file == null || !file.exists() || !file.isFile || !file.canRead()) {
            return null
        }
        val sb = StringBuilder()
        BufferedReader(FileReader(file)).use { br ->
            var line = br.readLine()
            // Lines are joined with "\n" and no trailing newline is kept. A file "a\nb\n" returns
            // "a\nb", and an empty file returns "".
            if (line != null) {
                sb.append(line)
            }
            while ((br.readLine().also { line = it }) != null) {
                sb.append("\n") // 改行を追加
                sb.append(line)
            }
            return sb.toString()
        }
    }

    @JvmField
    var cachedFlag: Boolean = false

    @JvmField
    var emptyString: String = ""

    @JvmField
    var cachedText: String? = null

    @JvmField
    var cachedLong: Long = 0L

    @JvmField
    var cachedExtraLong: Long = 0L

    @JvmField
    var cachedOtherLong: Long = 0L

    /**
     * Zero means not yet read. A failed read also stores 0, so the next call tries again.
     */
    @JvmField
    var versionCode = 0

    @JvmStatic
    fun getVersionCode(application: Application?): Int {
        if (versionCode == 0) {
            var code = 0
            // With no application, 0 is returned without touching the cache.
            if (application == null) {
                return 0
            }
            val packageName: String = getCurrentPackageName(application)
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    // The int versionCode field of PackageInfo is used, so a code outside the int
                    // range is not represented.
                    val packageInfo = application.getPackageManager()
                        .getPackageInfo(packageName, 0)
                    if (packageInfo != null) {
                        code = packageInfo.versionCode
                    }
                } catch (e: Exception) {
                    Logger.error("CommonUtils", e)
                }
            }
            versionCode = code
        }
        return versionCode
    }

    @JvmStatic
    val isUserUnlocked3: Boolean
        get() {
            // Queried on every access and never cached. It returns false when there is no
            // application context or the lookup throws.
            try {
                val mAppContext = AppContext.context
                if (mAppContext != null) {
                    val userManager: UserManager =
                        mAppContext.getSystemService(Context.USER_SERVICE) as UserManager
                    return userManager.isUserUnlocked
                }
            } catch (e: Exception) {
                Logger.error("CommonUtils", e)
            }
            return false
        }

    @JvmStatic
    fun isActivityDestroyed(context: Context): Boolean {
        // Contexts that are not an Activity always count as alive.
        if (context is Activity) {
            return context.isFinishing || context.isDestroyed
        }
        return false
    }

    @JvmStatic
    fun reportExtendsBeans(
        pageId: String,
        searchText: String,
        extendsBeans: List<ExtendsBean>
    ) {
        for (bean in extendsBeans) {
            val event = ResultContentShowEvent()
            ResultContentShowEvent.addKeyboardSwitch(event)
            event.put("location_card", pageId)
            event.put("package_name", "")
            // Content is built with a string template, so a null content is logged as the text
            // "null" rather than skipped.
            event.put("content", "${bean.content}")
            event.put("intent", bean.intent)
            ResultContentShowEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
            event.put("query", searchText)
            event.put("source", SearchBarController.hintSource)
            ResultContentShowEvent.addSearchHintSwitch(event)
            // Every event in this group is built with the same call sequence: keyboard switch,
            // location_card, package_name, content, search session (fetched with false each time),
            // query, hint source, hint switch. It is then passed on with the same fixed arguments.
            SuggestionLoader.updateOnMainThread(event, false, false, 3)
        }
    }

    // SearchResultロギング
    @JvmStatic
    fun reportTextItems(
        pageId: String,
        searchText: String,
        searchResultEntities: List<BodyEntity>?
    ) {
        // A null or empty list reports nothing. Each body must be non-null, since the !! below
        // throws on the first null body.
        if (!searchResultEntities.isNullOrEmpty()) {
            for (searchResultEntity in searchResultEntities) {
                val title = searchResultEntity.body

                val event = ResultContentShowEvent()
                ResultContentShowEvent.addKeyboardSwitch(event)
                event.put("location_card", pageId)
                event.put("package_name", "")
                event.put("content", title!!)
                ResultContentShowEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
                event.put("query", searchText)
                event.put("source", SearchBarController.hintSource)
                ResultContentShowEvent.addSearchHintSwitch(event)
                SuggestionLoader.updateOnMainThread(event, false, false, 3)
            }
        }
    }

    @JvmStatic
    fun reportContainerTexts(
        pageId: String,
        finderContainer: FinderContainer?,
        searchText: String
    ) {
        if (finderContainer == null) {
            return
        }
        // Only an AppFinderContainer supplies a package name, taken from its component. Any other
        // container logs an empty package_name.
        val packageName =
            if (finderContainer is AppFinderContainer) finderContainer.component.packageName else ""
        for (entity in finderContainer.mElements) {
            // Only ActionEntry elements are logged, and all other element types are skipped. Each
            // logged entry's text1 must be non-null.
            if (entity is ActionEntry) {
                val text1 = entity.text1

                val event = ResultContentShowEvent()
                ResultContentShowEvent.addKeyboardSwitch(event)
                event.put("location_card", pageId)
                event.put("package_name", packageName)
                event.put("content", text1!!)
                ResultContentShowEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
                event.put("query", searchText)
                event.put("source", SearchBarController.hintSource)
                ResultContentShowEvent.addSearchHintSwitch(event)
                SuggestionLoader.updateOnMainThread(event, false, false, 3)
            }
        }
    }

    @JvmStatic
    fun reportFinderContainer(
        pageId: String,
        finderContainer: FinderContainer?,
        isOnelineItem: Boolean,
        searchText: String
    ) {
        if (finderContainer != null) {
            val finderEntities = finderContainer.mElements
            if (finderEntities != null && !finderEntities.isEmpty()) {
                // One-line containers are reported as text items, with their elements taken as
                // BodyEntity. The cast is only checked as each element is read.
                if (isOnelineItem) {
                    reportTextItems(
                        pageId, searchText,
                        finderContainer.mElements as List<BodyEntity>
                    )
                    return
                }
                // Every other container is logged one ActionEntry at a time.
                reportContainerTexts(pageId, finderContainer, searchText)
            }
        }
    }

    @JvmStatic
    fun reportFinderEntities(
        pageId: String?,
        searchText: String?,
        finderEntities: List<FinderEntity>?
    ) {
        if (!finderEntities.isNullOrEmpty()) {
            for (finderEntity in finderEntities) {
                val title = finderEntity.title.toString()
                // Entities whose title text is empty are skipped, not logged with blank content.
                if (!TextUtils.isEmpty(title)) {
                    val event = ResultContentShowEvent()
                    ResultContentShowEvent.addKeyboardSwitch(event)
                    event.put("location_card", pageId)
                    event.put(
                        "package_name",
                        finderEntity.packageName
                    )
                    event.put("content", title)
                    ResultContentShowEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
                    event.put(
                        "query",
                        searchText
                    )
                    event.put("source", SearchBarController.hintSource)
                    ResultContentShowEvent.addSearchHintSwitch(event)
                    // Unlike the other report methods, this one also records the current search
                    // country/language strategy as text.
                    event.put(
                        "search_country_language_strategy",
                        AppSearchUtils.getSearchCountryLanguageStrategy().toString()
                    )
                    SuggestionLoader.updateOnMainThread(event, false, false, 3)
                }
            }
        }
    }

    @JvmStatic
    fun reportShortcuts(pageId: String, searchText: String, shortcutEntities: List<ShortcutEntity>?) {
        if (!shortcutEntities.isNullOrEmpty()) {
            for (shortcutEntity in shortcutEntities) {
                val title = shortcutEntity.title.toString()
                if (!TextUtils.isEmpty(title)) {
                    val event = ResultContentShowEvent()
                    ResultContentShowEvent.addKeyboardSwitch(event)
                    event.put("location_card", pageId)
                    event.put("package_name", shortcutEntity.packageName)
                    event.put("content", title)
                    // Shortcut events add shortcut_id to the common keys, so each shown shortcut
                    // can be told apart from others in the same package.
                    event.put("shortcut_id", shortcutEntity.shortcutId)
                    ResultContentShowEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
                    event.put("query", searchText)
                    event.put("source", SearchBarController.hintSource)
                    ResultContentShowEvent.addSearchHintSwitch(event)
                    SuggestionLoader.updateOnMainThread(event, false, false, 3)
                }
            }
        }
    }


    @JvmStatic
    fun checkNonNegative(l: Long, str: String) {
        // Throws IllegalArgumentException. For example, checkNonNegative(-3, "count") fails with
        // the message "count (-3) must be >= 0", while 0 passes.
        require(l >= 0) { str + " (" + l + ") must be >= 0" }
    }

    @JvmStatic
    fun checkRoundingNotNeeded(z: Boolean) {
        // Throws ArithmeticException whenever the flag is false.
        if (!z) {
            throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
        }
    }

    // Blends two ARGB colors in linear light; alpha is blended directly
    @JvmStatic
    fun blendColors(f2: Float, color1: Int, color2: Int): Int {
        // Equal colors and out-of-range fractions return an input unchanged, so for example f2 =
        // -0.5 gives color1 and f2 = 1.2 gives color2 without any conversion.
        if (color1 == color2) {
            return color1
        }
        val f3: Float = 0f
        if (f2 <= f3) {
            return color1
        }
        if (f2 >= 1f) {
            return color2
        }
        // Each channel is taken from ARGB bit positions and scaled to 0..1. For example,
        // 0x80FF0000 gives alpha 128/255, about 0.502, and red 1.0, which srgbToLinear leaves at
        // 1.0. Color channels are then linearized, while alpha is not.
        val alpha1 = (color1 shr 24 and 255) / 255f
        val red1 = srgbToLinear((color1 shr 16 and 255) / 255f)
        val green1 = srgbToLinear((color1 shr 8 and 255) / 255f)
        val blue1 = srgbToLinear((color1 and 255) / 255f)
        val red2 = srgbToLinear((color2 shr 16 and 255) / 255f)
        val green2 = srgbToLinear((color2 shr 8 and 255) / 255f)
        val blue2 = srgbToLinear((color2 and 255) / 255f)
        val alpha = MiscHelpers.lerp((color2 shr 24 and 255) / 255f, alpha1, f2, alpha1)
        val red = MiscHelpers.lerp(red2, red1, f2, red1)
        val green = MiscHelpers.lerp(green2, green1, f2, green1)
        val blue = MiscHelpers.lerp(blue2, blue1, f2, blue1)
        // Each blended channel is re-encoded with linearToSrgb, rounded to 0..255 and packed back
        // into ARGB order.
        return (Math.round(alpha * 255f) shl 24) or (Math.round(linearToSrgb(red) * 255f) shl 16) or (Math.round(
            linearToSrgb(green) * 255f
        ) shl 8) or Math.round(linearToSrgb(blue) * 255f)
    }

    @JvmStatic
    fun deleteRecursively(dir: File?): Boolean {
        // A null or missing path counts as already deleted and returns true.
        if (dir == null || !dir.exists()) return true
        if (dir.isFile) return dir.delete()
        // When the directory cannot be listed, true is returned and the directory itself is left
        // in place.
        val files = dir.listFiles() ?: return true
        for (file in files) {
            // Children are deleted first because a directory must be empty before File.delete
            // removes it. The first failure stops the walk, so later children are left behind.
            if (!deleteRecursively(file)) return false
        }
        return dir.delete()
    }




}
