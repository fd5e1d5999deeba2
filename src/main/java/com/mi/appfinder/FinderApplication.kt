/*
 * Starts the application and reacts to configuration changes. attachBaseContext publishes the
 * singleton and an AppContext before onCreate runs. onCreate caches the package and process names,
 * registers a settings observer only in the process named like the package, queues StartupTask(2),
 * initializes Firebase and copies auth values. It then runs DelegateStartTask under cold-start
 * measurement in the main process, or initializes BranchSearchComponent in the process that
 * isBranchProcess matches. onConfigurationChanged queues an icon-cache clear when night mode
 * changes or a theme icon change is found through reflection, then updates ViewportLayoutHelper.
 */
package com.mi.appfinder

import analytics2.FirebaseManager
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import app.branch.BranchSearchComponent
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import device.DeviceInfo
import app.thread2.ThreadPools
import app.executor.AppFinderExecutors
import app.finder4.FinderSdkManager
import icon.IconThreads
import io.branch.search.internal.util.AppContextHelper
import launch.DelegateStartTask
import app.layout.ViewportLayoutHelper
import logging.Logger
import app.perf.PerformanceTracker
import app.drasatia.PlatformHelper
import report.AppReportHelper
import app.finder.startup.AppContext
import startup.AuthConstants
import startup.StartupCallback
import startup.StartupListener
import system.ThemeChangedHelper
import app.finder2.UserExperienceObserver
import app.privacy.StartupTask
import java.util.Locale

class FinderApplication : Application() {
    /**
     * Assigned in attachBaseContext, which runs before onCreate, so onCreate and
     * onConfigurationChanged can rely on it.
     */
    lateinit var sdkManager: AppContext
    companion object {
        /**
         * Set in attachBaseContext; initializeFirebase uses it as its Context, so it has to be
         * assigned before onCreate.
         */
        lateinit var instance: FinderApplication
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        instance = this

        sdkManager = AppContext().also {
            it.platformHelper = PlatformHelper(11, false)
        }
        AppContext.setApplication(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Both names are computed only when AppReportHelper has no cached value, and are then
        // stored there for later callers.
        var currentPackage = AppReportHelper.applicationName
        if (currentPackage == null) {
            currentPackage = packageName
            AppReportHelper.applicationName = currentPackage
        }
        var currentProcess = AppReportHelper.processName
        if (currentProcess == null) {
            currentProcess = AppReportHelper.getProcessName()
            AppReportHelper.processName = currentProcess
        }
        // A null or empty process name is compared as "", which never equals the package name. The
        // observer is therefore registered only in the process named after the package, which is
        // Android's default process.
        if (currentPackage == (if (currentProcess.isNullOrEmpty()) "" else currentProcess)) {
            initializeUserExperienceObserver()
        }
        // Runs on the shared pool without waiting, so onCreate carries on right away.
        ThreadPools.executor.execute(StartupTask(2))
        val callback = StartupCallback()
        // Called in every process, before the check that splits main-process startup from the
        // others.
        initializeFirebase()

        val delegate = sdkManager
        val startupAction = ViewportLayoutHelper(11)
        val listener = StartupListener()
        // Copied before the branch below, which passes AppContext.searchAuth to
        // BranchSearchComponent.
        AppContext.mainAuth = AuthConstants.mainAuth
        AppContext.searchAuth = AuthConstants.searchAuth
        // A process that is neither the main process nor matched by isBranchProcess gets neither
        // initialization.
        if (AppReportHelper.isMainProcess(AppContext.application)) {
            Logger.i("FinderAppDelegate", "Application onCreate")
            PerformanceTracker.measureColdStart("applicaton_start", "", DelegateStartTask(delegate, startupAction, listener, callback, 1))
        } else {
            val context = AppContext.application
            if (AppContextHelper(context).isBranchProcess()) {
                Log.i("FinderAppDelegate", "onCreate: BranchSearch process")
                val application = AppContext.application
                BranchSearchComponent().initialize(application, AppContext.searchAuth, false, AppFinderExecutors())
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val delegate = sdkManager
        // The mask keeps only the night bits, so a change that touches only the UI mode type does
        // not count as a night-mode change.
        val nightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // A new night mode is stored and triggers a cache clear. The reflective theme check runs
        // only when night mode is unchanged.
        if (delegate.lastNightMode != nightMode) {
            delegate.lastNightMode = nightMode
            if (!FinderSdkManager.iconCacheLocked) {
                Logger.d("FinderSdkManager", "clearIconCache...")
                IconThreads.executor.execute(StartupTask(6))
            }
        } else {
            val context = AppContext.application
            try {
                // The theme state is only reachable through hidden fields of the system configuration
                val themeConfig: Any? = try {
                    val configuration = context.resources.configuration
                    val extraConfigField = configuration.javaClass.getDeclaredField("extraConfig")
                    extraConfigField.isAccessible = true
                    extraConfigField.get(configuration)
                } catch (e: Throwable) {
                    Logger.w("ThemeChangedHelper", "getThemeConfig", e)
                    null
                }
                if (themeConfig != null) {
                    val flagsField = themeConfig.javaClass.getDeclaredField("themeChangedFlags")
                    flagsField.isAccessible = true
                    val isIconChanged = ThemeChangedHelper.isIconChanged(flagsField.get(themeConfig) as Long?)
                    val themeChangedField = themeConfig.javaClass.getDeclaredField("themeChanged")
                    themeChangedField.isAccessible = true
                    // A null field makes this cast throw, and the outer catch only logs it.
                    val themeChanged = themeChangedField.get(themeConfig) as Int
                    Logger.d("ThemeChangedHelper",
                        "acqurireThemeChanged isIconChanged = " + isIconChanged + " themeChanged = " + themeChanged
                            + " mPrevThemeChanged = " + ThemeChangedHelper.prevThemeChanged)
                    // For example, if the icon flag is set and themeChanged goes from 3 to 4, a
                    // new theme UUID is created, 4 is stored and the cache is cleared. A second
                    // call with 4 does nothing, so one theme change is handled once.
                    if (isIconChanged && themeChanged != ThemeChangedHelper.prevThemeChanged) {
                        ThemeChangedHelper.themeUuid = ThemeChangedHelper.createThemeUuid()
                        ThemeChangedHelper.prevThemeChanged = themeChanged
                        if (!FinderSdkManager.iconCacheLocked) {
                            Logger.d("FinderSdkManager", "clearIconCache...")
                            IconThreads.executor.execute(StartupTask(6))
                        }
                    }
                    Logger.d("ThemeChangedHelper", "acqurireThemeChanged themeUUID = " + ThemeChangedHelper.themeUuid)
                }
            } catch (e: Throwable) {
                Logger.w("ThemeChangedHelper", "acqurireThemeChanged", e)
            }
        }
        // Runs after either branch, on every configuration change.
        ViewportLayoutHelper.update(AppContext.application)
        Configuration(newConfig)
    }

    /**
     * Skips all work while the initializing flag is set or when a FirebaseApp or analytics
     * instance already exists. The flag is reset only at the end of the full setup path.
     */
    private fun initializeFirebase() {
        val initializing = FirebaseManager.initializing
        if (!initializing.get()) {
            initializing.set(true)
            if (FirebaseManager.firebaseApp == null && FirebaseManager.analytics == null) {
                val options = FirebaseOptions.Builder()
                    .setApplicationId("YOUR_FIREBASE_APP_ID")
                    .setApiKey("YOUR_FIREBASE_API_KEY")
                    .build()
                val context: Context = instance
                FirebaseManager.firebaseApp = FirebaseApp.initializeApp(context, options)
                FirebaseManager.analytics = FirebaseAnalytics.getInstance(context)
                if (FirebaseManager.analytics == null) {
                    FirebaseManager.analytics = FirebaseAnalytics.getInstance(instance)
                }

                FirebaseManager.setUserProperty("debug", false.toString())
                FirebaseManager.setUserProperty("device", Build.DEVICE)
                // The system property is read only while the cached value in DeviceInfo is empty;
                // later calls reuse the stored string.
                if (TextUtils.isEmpty(DeviceInfo.miuiVersionName)) {
                    DeviceInfo.miuiVersionName = DeviceInfo.getSystemProperty("ro.miui.ui.version.name", "V8")
                }
                FirebaseManager.setUserProperty("miui_version", DeviceInfo.miuiVersionName.toString())
                FirebaseManager.setUserProperty("miui_region", DeviceInfo.getRegion())
                val language = Locale.getDefault().language
                // The language code is sent upper-cased, for example "en" becomes "EN"; an empty
                // code is sent unchanged.
                FirebaseManager.setUserProperty("language",
                    if (!TextUtils.isEmpty(language)) language.uppercase(Locale.getDefault()) else language)
                FirebaseManager.setUserProperty("app_version", 20260604.toString())
                if (TextUtils.isEmpty(DeviceInfo.hyperOsVersionName)) {
                    DeviceInfo.hyperOsVersionName = DeviceInfo.getSystemProperty("ro.mi.os.version.name", "0")
                }
                FirebaseManager.setUserProperty("hyper_version", DeviceInfo.hyperOsVersionName.toString())
                FirebaseManager.setUserProperty("os_version", Build.VERSION.SDK_INT.toString())
                // Extra properties from StartupCallback are sent after the fixed ones above.
                val userProperties = StartupCallback.userProperties
                if (userProperties != null) {
                    for (key in userProperties.keys) {
                        FirebaseManager.setUserProperty(key, userProperties[key])
                    }
                }

                // Remote config is set up only once; 3600 seconds limits fetches to at most one
                // per hour.
                if (FirebaseManager.remoteConfig == null) {
                    val remoteConfig = FirebaseRemoteConfig.getInstance()
                    FirebaseManager.remoteConfig = remoteConfig
                    val settings = FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600L)
                        .build()
                    remoteConfig.setConfigSettingsAsync(settings)
                }

                // Holds the FirebaseManager class lock while marking Firebase ready. Readiness and
                // onReady happen only when both the app and analytics exist, and collection
                // follows the user-experience setting.
                synchronized(FirebaseManager::class.java) {
                    if (FirebaseManager.firebaseApp != null) {
                        val analytics = FirebaseManager.analytics
                        if (analytics != null) {
                            analytics.setAnalyticsCollectionEnabled(
                                UserExperienceObserver.isUserExperienceEnabled(instance))
                            FirebaseCrashlytics.getInstance().sendUnsentReports()
                            FirebaseManager.ready = true
                            FirebaseManager.onReady()
                        }
                    }
                }
                FirebaseManager.initializing.set(false)
            }
        }
    }

    private fun initializeUserExperienceObserver() {
        try {
            // Watches only this exact secure-settings URI, because descendants are not included.
            // Handler() binds to the looper of the thread running onCreate.
            val userExperienceUri = Settings.Secure.getUriFor("upload_log_pref")
            this.contentResolver.registerContentObserver(userExperienceUri, false, UserExperienceObserver(Handler(), 0))
            Logger.d("UserExperienceObserver", "register ue observer")
        } catch (e: Exception) {
            // A failed registration is only logged, so application startup continues without the
            // observer.
            Logger.v("UserExperienceObserver", "register ue observer failed: $e")
        }
    }
}
