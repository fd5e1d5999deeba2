package app.finder4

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
import android.os.Process
import android.provider.Settings
import apiserver.ApiServer
import app.finder.json.MultiImageHolder
import app.finder5.AppFinder
import app.finder5.FinderHolder
import app.search.config2.FinderConfig
import app.search.config2.SearchPrefs
import app.thread2.ThreadPools
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mi.appfinder.common.bean.FinderContainer
import io.branch.search.internal.BranchTestProcess
import io.branch.search.internal.startLibrary
import io.branch.search.internal.sync.SyncManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import remoteconfigserver.RemoteConfigServer

/**
 * The remote config selects the Branch session for this device's country; from the next start, with
 * the user's consent, the finder SDK's session is the search library's, and a query's answer is the
 * library's (the installed app it found).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class BranchSessionTest {
    @Test
    fun remoteConfigSelectsTheLibrarysSession() {
        val config = RemoteConfigServer().start()
        FirebaseRemoteConfig.fetchUrl = config.fetchUrl()
        val app = RuntimeEnvironment.getApplication()
        BranchTestProcess.await { SearchPrefs.getPrefs().sharedPreferences.getLong("remote_finder_switch", 1).takeIf { it == 2L } }
        FirebaseRemoteConfig.fetchUrl = null
        config.stop()

        // An installed app with a launcher activity (Robolectric labels it with its package name).
        val info = ActivityInfo().apply {
            packageName = "org.example.notes"; name = "org.example.notes.Main"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.notes" }
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = info.packageName; applicationInfo = info.applicationInfo })
        shadowOf(app.packageManager).addOrUpdateActivity(info)
        shadowOf(app.packageManager).addIntentFilterForActivity(info.componentName,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        shadowOf(app.getSystemService(LauncherApps::class.java)).addActivity(Process.myUserHandle(),
            ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java, ClassParameter.from(Context::class.java, app),
                ClassParameter.from(LauncherActivityInfoInternal::class.java,
                    LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle()))))
        // The search process's library, against the loopback API server; the user agreed to the guide.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        val server = ApiServer().start()
        startLibrary(server)
        Settings.Global.putInt(app.contentResolver, "com.mi.finder.ui.home.branch_privacy_record", 1)
        // The next start: the start's own tasks end, then the finder SDK sets up its sessions again.
        for (i in 0 until 500) {
            if (ThreadPools.cpuExecutor.activeCount + ThreadPools.cpuExecutor.queue.size == 0) break
            Thread.sleep(20)
        }
        FinderConfig.remoteFinderSwitchCache = -1
        FinderSdkManager.initialized = false
        AppFinder.initialized = false
        FinderSdkManager.init(app)
        BranchTestProcess.await { SyncManager.isSyncComplete(app).takeIf { it } }

        assertEquals(2L, FinderSdkManager.queryMode)
        var answer: MultiImageHolder? = null
        FinderHolder.instance.components.single { it.tag == "Branch" }.showAd("notes", null) { answer = it }
        BranchTestProcess.await { answer }
        server.stop()
        // 5: the search found results.
        assertEquals(answer!!.secondary.toString(), 5, answer!!.value)
        val apps = (answer!!.primary as List<*>).flatMap { (it as FinderContainer).mElements }.map { it.packageName }
        assertEquals(listOf("org.example.notes"), apps)
    }
}
