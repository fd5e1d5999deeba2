package io.branch.search.internal.util

import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Process
import android.os.UserHandle
import io.branch.search.R
import io.branch.search.internal.AppInfo
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.cache.UserCache
import io.branch.search.internal.rawsqlite.SdkPreferences
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.io.File
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Wraps the app [Context] and the platform calls made through it.
 * Separated from [AppInfo]; also holds the local [cache].
 */
open class AppContextHelper(val context: Context) {

    companion object {
        /**
         * Unwraps [ContextWrapper]s, moving to the application context when it differs and to the
         * base context otherwise, until a context that is not a wrapper is reached.
         */
        @JvmStatic
        fun unwrapContext(context: Context): Context {
            // An Application's applicationContext is itself, so following it would loop forever;
            // in that case the base context is taken instead, and the loop ends at the first
            // context that is not a ContextWrapper.
            var currentContext = context
            while (currentContext is ContextWrapper) {
                val applicationContext = currentContext.applicationContext
                currentContext = if (applicationContext != null) {
                    if (applicationContext != currentContext) {
                        applicationContext
                    } else {
                        currentContext.baseContext
                    }
                } else {
                    currentContext.baseContext
                }
            }
            return currentContext
        }
    }

    /**
     * Local cache.
     */
    internal val cache: UserCache = UserCache.initAndGet(context)

    /**
     * Context.checkCallingOrSelfPermission
     */
    fun getUsageStatsPermission(): Int {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return context.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS")
    }

    /**
     * AppOpsManager.checkOpNoThrow
     */
    fun getUsageStatsOpMode(): Int {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Returns an AppOpsManager mode such as MODE_ALLOWED or MODE_DEFAULT; where checkOp would
        // throw SecurityException, this returns MODE_ERRORED.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
    }

    /**
     * [AppInfo.sdkVersion]
     */
    fun getSdkVersion(): String? {
        return AppInfo.sdkVersion(context)
    }

    /**
     * [AppInfo.appSignature]
     */
    fun getAppSignature(): String? {
        return AppInfo.appSignature(context)
    }

    /**
     * [AppInfo.appName]
     */
    fun getAppName(): String? {
        return AppInfo.appName(context)
    }

    /**
     * [AppInfo.appId]
     */
    fun getAppId(): String? {
        return AppInfo.appId(context)
    }

    /**
     * Context.getFilesDir
     */
    fun getFilesDirectory(): File = context.filesDir

    /**
     * Context
     */

    /**
     * Context.getResources
     */
    fun getResources(): Resources = context.resources

    /**
     * [SharedPrefs.get]
     */
    fun getSharedPreferences(file: SharedPrefs.PrefsFile): SharedPreferences {
        return SharedPrefs.getPrefs(context, file)
    }

    /**
     * Context.getPackageName
     */
    fun getPackageName(): String = context.packageName

    /**
     * Context.getPackageManager
     */
    fun getPackageManager(): PackageManager = context.packageManager

    /**
     * Context.getSystemService
     */
    fun getLauncherApps(): LauncherApps = context.getSystemService(LauncherApps::class.java)!!

    /**
     * The process name declared for the application (ApplicationInfo.processName).
     */
    fun getManifestProcessName(): String {
        // Equals the package name unless the manifest sets android:process for the application.
        return context.packageManager.getApplicationInfo(context.packageName, 0).processName
    }

    /**
     * Application.getProcessName.
     */
    fun getCurrentProcessName(): String {
        // Application.getProcessName needs API 28 or later; before that the process is found by pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        return context.getSystemService(ActivityManager::class.java)?.runningAppProcesses
            ?.firstOrNull { it.pid == Process.myPid() }?.processName ?: getManifestProcessName()
    }

    /**
     * Adds the main process name with the `branch_helper_suffix` resource value.
     */
    fun getBranchProcessName(): String {
        return getManifestProcessName() + context.getString(R.string.branch_helper_suffix)
    }

    /**
     * Adds the main process name with the `branch_user_agent_process` resource value.
     */
    fun getUserAgentProcessName(): String {
        return getManifestProcessName() + context.getString(R.string.branch_user_agent_process)
    }

    /**
     * Returns true if we're in the main process.
     */
    fun isMainProcess(): Boolean {
        return getManifestProcessName() == getCurrentProcessName()
    }

    /**
     * Returns true if we're in the branch process.
     */
    fun isBranchProcess(): Boolean {
        // A substring match, so any process whose name contains the branch process name counts.
        return getCurrentProcessName().contains(getBranchProcessName())
    }

    /**
     * Returns true if we're in the user agent process.
     */
    fun isUserAgentProcess(): Boolean {
        // Unlike getUserAgentProcessName, only the resource value is matched, without the manifest
        // process name before it.
        return getCurrentProcessName().contains(context.getString(R.string.branch_user_agent_process))
    }

    /**
     * True in the branch or user agent process, unless it is also the main process.
     */
    fun shouldUseUserAgent(): Boolean = (isBranchProcess() || isUserAgentProcess()) && !isMainProcess()

    /**
     * Whether the app is cut off from the internet: no active network, or one without internet.
     */
    fun isBlockedOffline(): Boolean {
        val connectivity = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return true
        return !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Whether the current application has the debuggable flag set.
     */
    fun isDebuggable(): Boolean {
        return (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    /**
     * Lazily checks [ActivityManager.isLowRamDevice].
     */
    private val isLowRamLazy: Lazy<Boolean> = lazy {
        // Queried once per instance on first use; later calls reuse the result.
        context.getSystemService(ActivityManager::class.java)!!.isLowRamDevice
    }

    /**
     * Is low RAM device.
     */
    fun isLowRamDevice(): Boolean = isLowRamLazy.value

    /**
     * Authority of the search content provider.
     */
    fun getSearchAuthority(): String = context.packageName + ".BranchSearch"

    /**
     * Authority of the image loader content provider.
     */
    fun getImageLoaderAuthority(): String = context.packageName + ".BranchImageLoader"

    /**
     * Authority of the user agent content provider.
     */
    fun getUserAgentAuthority(): String = context.packageName + ".BranchUserAgentLoader"

    /**
     * Builds a `content://` uri, adding every parameter with a value as an encoded query parameter.
     */
    private fun buildContentUri(authority: String, path: String?, vararg params: Pair<String, String?>): Uri {
        return Uri.Builder()
            .scheme("content")
            .authority(authority)
            .path(path)
            .apply {
                // Null values drop the key entirely. appendQueryParameter encodes again, so a
                // space becomes "+" here and "%2B" in the uri; getQueryParameter on the other side
                // yields "+", which still needs URLDecoder.
                params.filter { it.second != null }.forEach { (key, value) ->
                    appendQueryParameter(key, URLEncoder.encode(value, StandardCharsets.UTF_8.name()))
                }
            }.build()
    }

    fun createContentUri(path: String, vararg params: Pair<String, String?>): Uri {
        return buildContentUri(getSearchAuthority(), path, *params)
    }

    fun createImageLoaderContentUri(path: String?, vararg params: Pair<String, String?>): Uri {
        return buildContentUri(getImageLoaderAuthority(), path, *params)
    }

    /**
     * With the default null path the uri has only scheme, authority and query.
     */
    fun createUserAgentContentUri(path: String? = null, vararg params: Pair<String, String?>): Uri {
        return buildContentUri(getUserAgentAuthority(), path, *params)
    }

    fun isPackageInstalled(packageName: String): Boolean {
        return try {
            // Throws NameNotFoundException when the package is absent or not visible to this app.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The launcher activity of [packageName], falling back to [LauncherApps] for the given [user].
     */
    fun getLaunchComponent(packageName: String, user: UserHandle): ComponentName? {
        return try {
            val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            launcherIntent.setPackage(packageName)
            // Covers only the calling user and returns an empty list rather than throwing.
            val activities = context.packageManager.queryIntentActivities(launcherIntent, 0)
            if (activities.isEmpty()) {
                // LauncherApps is asked for [user]'s activities only when the PackageManager query
                // finds none.
                val activityList = context.getSystemService(LauncherApps::class.java)!!
                    .getActivityList(packageName, user)
                // Null when neither source lists an activity.
                activityList.firstOrNull()?.componentName
            } else {
                // With several launcher activities, the first match wins.
                activities.firstOrNull()?.activityInfo?.let { ComponentName(it.packageName, it.name) }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    fun getStorage(): AdvertisingIdClient.Info {
        return AdvertisingIdClient.getAdvertisingIdInfo(context)
    }

    /**
     * The application icon of the component's package, badged for [userHandle].
     */
    fun getBadgedIcon(componentName: ComponentName, userHandle: UserHandle): Drawable? {
        return try {
            val packageName = componentName.packageName
            val icon = context.getSystemService(LauncherApps::class.java)!!
                .getApplicationInfo(packageName, 0, userHandle)
                .loadIcon(context.packageManager)
            // mutate() on a new copy keeps badging from changing drawable state shared with other
            // users of the icon. A drawable without constant state throws here; only
            // NameNotFoundException is caught.
            val drawable = icon.constantState!!.newDrawable().mutate()
            context.packageManager.getUserBadgedIcon(drawable, userHandle)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    open fun isInstalledForUser(packageName: String, handle: UserHandle?): Boolean {
        return AppInfo.isInstalled(context, packageName, handle)
    }

    fun getBranchDirectory(branchDirectoryType: BranchDirectoryType): File {
        return when (branchDirectoryType) {
            // The file name does not matter; only its parent, the databases directory, is used,
            // and no file is created.
            BranchDirectoryType.DATABASES -> context.getDatabasePath("anything").parentFile!!
            BranchDirectoryType.FILES -> context.filesDir
            BranchDirectoryType.SHARED_PREFERENCES -> File(context.applicationInfo.dataDir, "shared_prefs")
            BranchDirectoryType.ICON_CACHE -> File(context.cacheDir, "branch_icons")
            BranchDirectoryType.SSML -> {
                // With no stored name the path is
                // files/objectbox/__ssml.db.
                val dbName = context.getSharedPreferences("__ssml_lib_preferences", Context.MODE_PRIVATE)
                    .getString("db_name", "__ssml.db") ?: "__ssml.db"
                File(context.filesDir, "objectbox" + File.separatorChar + dbName)
            }
        }
    }

    fun getDrawable(id: Int): Drawable? = context.getDrawable(id)

    /**
     * Reads the branch key from the manifest meta-data. The test key is only used when test mode is on,
     * and only in debuggable builds.
     */
    fun fetchBranchKey(): String? {
        // Stays the test key only when the test-key branch below is taken.
        var keyName = "io.branch.sdk.BranchTestKey"
        return try {
            val metaData = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            // An absent TestMode entry reads as false, so the live key is used. Null metaData
            // throws here and ends up in the catch below.
            if (metaData.containsKey("io.branch.sdk.BranchTestKey") && metaData.getBoolean("io.branch.sdk.TestMode")) {
                if (!isDebuggable()) {
                    // Thrown inside the try, so it is logged and the method returns null instead
                    // of the exception reaching the caller.
                    throw RuntimeException("Branch test key is being used in release environment. Please switch to the live key.")
                }
            } else {
                keyName = "io.branch.sdk.BranchKey"
            }
            metaData.getString(keyName)
        } catch (e: Exception) {
            AnalyticsLog.log("fetchBranchKey", e)
            null
        }
    }

    fun isSdkEnabled(): Boolean {
        return SdkPreferences.getInstance(context).isEnabled()
    }

}
