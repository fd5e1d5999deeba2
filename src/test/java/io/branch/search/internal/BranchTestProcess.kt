package io.branch.search.internal

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Process
import android.provider.Settings
import apiserver.ApiServer
import app.branch.BranchSearchComponent
import app.executor.AppFinderExecutors
import app.finder.startup.AppContext
import app.finder4.FinderSdkManager
import app.finder5.AppFinder
import app.search.config2.FinderConfig
import app.search.config2.SearchPrefs
import app.thread2.ThreadPools
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.branch.search.internal.sync.SyncManager
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import remoteconfigserver.RemoteConfigServer

/**
 * Starts the search library as the app does: the search process's core against a loopback
 * ApiServer ([startLibrary], with the remote configuration fields of start's remoteConfig), then
 * the app process's Branch component; waits for the first sync.
 */
internal object BranchTestProcess {
    fun start(app: Application, remoteConfig: String = ""): ApiServer {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        val server = ApiServer().start()
        startLibrary(server, remoteConfig)
        BranchSearchComponent().initialize(app, AppContext.searchAuth, false, AppFinderExecutors())
        await { SyncManager.isSyncComplete(app).takeIf { it } }
        return server
    }

    /**
     * The app's remote config selects the Branch session for this device's country (the
     * application, lazily created, starts here); the installed app [pkg] has a launcher activity
     * (Robolectric labels it with its package name); the search process's library runs against a
     * loopback ApiServer (returned, answering from [catalog]); the user agreed to the guide. Then the
     * next start: the start's own tasks end, the finder SDK sets up its sessions again and the
     * library's first sync ends.
     */
    fun selectBranchSession(pkg: String, catalog: File = File("stubs/apiserver/catalog.json")): ApiServer {
        val config = RemoteConfigServer().start()
        FirebaseRemoteConfig.fetchUrl = config.fetchUrl()
        val app = RuntimeEnvironment.getApplication()
        await { SearchPrefs.getPrefs().sharedPreferences.getLong("remote_finder_switch", 1).takeIf { it == 2L } }
        FirebaseRemoteConfig.fetchUrl = null
        config.stop()

        installLauncherApp(app, pkg)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        val server = ApiServer(catalog).start()
        startLibrary(server)
        Settings.Global.putInt(app.contentResolver, "com.mi.finder.ui.home.branch_privacy_record", 1)
        for (i in 0 until 500) {
            if (ThreadPools.cpuExecutor.activeCount + ThreadPools.cpuExecutor.queue.size == 0) break
            Thread.sleep(20)
        }
        FinderConfig.remoteFinderSwitchCache = -1
        FinderSdkManager.initialized = false
        AppFinder.initialized = false
        FinderSdkManager.init(app)
        await { SyncManager.isSyncComplete(app).takeIf { it } }
        return server
    }

    /** Installs [pkg] with a launcher activity (Robolectric labels it with its package name). */
    fun installLauncherApp(app: Application, pkg: String) {
        val info = ActivityInfo().apply {
            packageName = pkg; name = "$pkg.Main"
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = info.packageName; applicationInfo = info.applicationInfo })
        shadowOf(app.packageManager).addOrUpdateActivity(info)
        shadowOf(app.packageManager).addIntentFilterForActivity(info.componentName,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        shadowOf(app.getSystemService(LauncherApps::class.java)).addEnabledPackage(Process.myUserHandle(), pkg)
        shadowOf(app.getSystemService(LauncherApps::class.java)).addActivity(Process.myUserHandle(),
            ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java, ClassParameter.from(Context::class.java, app),
                ClassParameter.from(LauncherActivityInfoInternal::class.java,
                    LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle()))))
    }

    /** Runs the main looper until [get] gives a value (10 s at most). */
    fun <T> await(get: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer in 10 s")
    }
}
