package io.branch.search.internal

import android.content.Context
import android.content.IntentFilter
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.os.Process
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import app.branch.BranchSearchComponent
import app.finder.json.MultiImageHolder
import com.mi.appfinder.common.bean.FinderContainer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * With the library started as the app starts it, a query typed into the app's Branch component runs
 * through the search provider's workflows and comes back as the app's result list.
 */
@RunWith(RobolectricTestRunner::class)
class BranchSearchCoreTest {

    @Test
    fun searchQueryReturnsResultsToTheAppsList() {
        val app = RuntimeEnvironment.getApplication()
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

        val server = BranchTestProcess.start(app)
        var answer: MultiImageHolder? = null
        BranchSearchComponent().showAd("notes", null) { answer = it }
        BranchTestProcess.await { answer }
        server.stop()
        // 5: the search found results; each container lists the entities that the app shows.
        assertEquals(answer!!.secondary.toString(), 5, answer!!.value)
        val apps = (answer!!.primary as List<*>).flatMap { (it as FinderContainer).mElements }.map { it.packageName }
        assertEquals(listOf("org.example.notes"), apps)
    }
}
